/*
 * Single push message entry with a title, a millisecond timestamp and a blank-placeholder flag,
 * parcelled field by field.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessageItem implements Parcelable {
    public boolean isBlank = false;
    public String strTitle;
    public long timestamp;

    public static final Creator<PushMessageItem> CREATOR = new Creator<PushMessageItem>() {
        @Override
        public PushMessageItem createFromParcel(Parcel source) {
            return new PushMessageItem(source);
        }

        @Override
        public PushMessageItem[] newArray(int size) {
            return new PushMessageItem[size];
        }
    };

    /**
     * Defaults to an empty title stamped with the current time in milliseconds, so callers that
     * need another timestamp overwrite it afterwards.
     */
    public PushMessageItem() {
        strTitle = "";
        timestamp = System.currentTimeMillis();
    }

    /**
     * Reads in the order writeToParcel writes: title, timestamp, then the flag as an int where
     * only 1 means blank.
     */
    public PushMessageItem(Parcel pc) {
        strTitle = pc.readString();
        timestamp = pc.readLong();
        isBlank = pc.readInt() == 1;
    }

    public void setBlank() {
        isBlank = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strTitle);
        dest.writeLong(timestamp);
        dest.writeInt(isBlank ? 1 : 0);
    }
}
