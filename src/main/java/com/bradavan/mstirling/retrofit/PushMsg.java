/*
 * Push payload carrying one text message on top of the fields that BasePushData parcels.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;

public class PushMsg extends BasePushData {
    String msg;

    public int getPush_type() {
        return push_type;
    }

    public String getDevice() {
        return device;
    }

    public void setPush_type(int pushType) {
        push_type = pushType;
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

    /**
     * The superclass reads its fields first and msg last, mirroring writeToParcel; reordering
     * either side shifts every later value.
     */
    PushMsg(Parcel pc) {
        super(pc);
        msg = pc.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(msg);
    }
}
