/*
 * Push payload that carries a device power value on top of the BasePushData fields. The
 * constructor reads the base fields through super and then one int, and writeToParcel writes the
 * base fields and then that int. Both must keep this order for a parcel to round-trip, and CREATOR
 * rebuilds instances from a Parcel.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

public class PowerLess extends BasePushData {
    int power;
    public int getPush_type(){return this.push_type;}
    public String getDevice(){return this.device;}
    public void setPush_type(int pushType){this.push_type=pushType;}
    public void setDevice(String device){this.device=device;}
    public void setPower(int power){this.power=power;}
    public int getPower(){return this.power;}

    /**
     * Package-private, so code outside the package gets instances through CREATOR.
     */
    PowerLess(Parcel pc){
        super(pc);
        this.power=pc.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeInt(this.power);
    }
    public static final Parcelable.Creator<PowerLess> CREATOR=new Parcelable.Creator<PowerLess>() {

        @Override
        public PowerLess createFromParcel(Parcel pc) {
            return new PowerLess(pc);
        }

        @Override
        public PowerLess[] newArray(int size) {
            return new PowerLess[size];
        }
    };
}
