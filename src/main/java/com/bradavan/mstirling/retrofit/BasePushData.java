/*
 * Push payload for an alarm that moves between Android components as a Parcelable, holding a
 * device string, a push_type code and a long time. The Parcel constructor and writeToParcel must
 * stay in step so the fields are read back in the order they were written.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

//告警推送数据
public class BasePushData implements Parcelable {
    public String device      = "";  // 手表的
    public int    push_type   = 0;   // 告警消息类型
    public long   time        = 0;

    public static final Creator<BasePushData> CREATOR = new Creator<BasePushData>() {
        public BasePushData createFromParcel(Parcel pc) {
            return new BasePushData(pc);
        }
        public BasePushData[] newArray(int num) {
            return new BasePushData[num];
        }
    };


    public BasePushData(){}
    /**
     * Reads in the order writeToParcel writes: string, int, long; changing one order without the
     * other scrambles the fields.
     */
    public BasePushData(Parcel pc){
        // With a null pc, device stays "none", push_type 0 and time 0, while the no-arg
        // constructor leaves device as the empty string.
        device      = "none";
        push_type   = 0;
        if(pc !=null) {
            device = pc.readString();
            push_type = pc.readInt();
            time = pc.readLong();
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel pc, int num) {
        pc.writeString(device);
        pc.writeInt(push_type);
        pc.writeLong(time);
    }


}
