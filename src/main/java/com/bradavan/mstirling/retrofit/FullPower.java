/*
 * Push-data subtype that adds getters and setters for device and push_type and supplies its own
 * CREATOR, so unparcelling through FullPower.CREATOR returns a FullPower. It reuses the base
 * Parcel constructor and writeToParcel, so its field order is the base class's.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

//告警推送数据
public class FullPower extends BasePushData {

    public FullPower(Parcel pc){
        super(pc);
    }

    public int getPush_type(){
        return push_type;
    }

    public String getDevice(){
        return device;
    }

    public void setPush_type(int t){
        push_type = t;
    }

    public void setDevice(String d){
        device = d;
    }

    public static final Parcelable.Creator<FullPower> CREATOR = new Parcelable.Creator<FullPower>() {
        public FullPower createFromParcel(Parcel pc) {
            return new FullPower(pc);
        }
        public FullPower[] newArray(int num) {
            return new FullPower[num];
        }
    };


}
