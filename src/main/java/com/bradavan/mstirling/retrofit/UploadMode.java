/*
 * Push payload that adds an integer upload mode to the fields handled by BasePushData, and is
 * parcelable through its own CREATOR.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadMode extends BasePushData {
    int upload_mode;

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

    public void setUpload_mode(int mode) {
        upload_mode = mode;
    }

    public int getUpload_mode() {
        return upload_mode;
    }


    /**
     * Reads after super(pc) so the order matches writeToParcel, where the superclass writes first
     * and upload_mode is the last int.
     */
    public UploadMode(Parcel pc) {
        super(pc);
        upload_mode = pc.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(upload_mode);
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates, leaving the
     * elements null.
     */
    public static final Parcelable.Creator<UploadMode> CREATOR = new Parcelable.Creator<UploadMode>() {
        @Override
        public UploadMode createFromParcel(Parcel source) {
            return new UploadMode(source);
        }

        @Override
        public UploadMode[] newArray(int size) {
            return new UploadMode[size];
        }
    };
}
