/*
 * Push payload that carries one message string after the BasePushData fields. The constructor
 * reads the base fields through super and then msg, and writeToParcel writes them in the same
 * order, so changing one side without the other misaligns the parcel. CREATOR is the Parcelable
 * factory that rebuilds instances.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

public class PushEFence extends BasePushData {
    String msg;

    public int getPush_type() {
        return this.push_type;
    }

    public String getDevice() {
        return this.device;
    }

    public void setPush_type(int pushType) {
        this.push_type = pushType;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    PushEFence(Parcel pc) {
        super(pc);

        msg = pc.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(msg);
    }

    public static final Parcelable.Creator<PushEFence> CREATOR = new Parcelable.Creator<PushEFence>() {

        @Override
        public PushEFence createFromParcel(Parcel pc) {
            return new PushEFence(pc);
        }

        @Override
        public PushEFence[] newArray(int size) {
            return new PushEFence[size];
        }
    };
}
