/*
 * Push payload whose data holds a single int author, parcelled after the BasePushData fields as a
 * JSON string. writeToParcel builds that JSON by hand and the constructor parses it with Gson, so
 * the two formats must stay matched. CREATOR rebuilds instances from a Parcel.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class PushAuthorResult extends BasePushData {
    public class AuthorResult {
        int author;

        public void setAuthor(int author) {
            this.author = author;
        }

        public int getAuthor() {
            return author;
        }
    }

    AuthorResult data;

    public int getPush_type() {
        return this.push_type;
    }

    public String getDevice() {
        return this.device;
    }

    public AuthorResult getData() {
        return this.data;
    }

    public void setPush_type(int pushType) {
        this.push_type = pushType;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setData(AuthorResult data) {
        this.data = data;
    }

    PushAuthorResult(Parcel pc) {
        super(pc);
        String strdata = pc.readString();
        Gson gson = new Gson();
        try {
            // Parse exceptions are swallowed and leave data null, and a null string from the
            // parcel also makes Gson return null.
            this.data = gson.fromJson(strdata, AuthorResult.class);
        } catch (Exception e) {

        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Null data is written as author 0, so after a round trip a null data comes back as an
        // AuthorResult with author 0; an author of 3 writes {"author":3}.
        String strjson = "{\"author\":" + 0 + "}";
        if (data != null) {
            strjson = "{\"author\":" + data.author + "}";
        }
        dest.writeString(strjson);
    }

    public static final Parcelable.Creator<PushAuthorResult> CREATOR = new Parcelable.Creator<PushAuthorResult>() {

        @Override
        public PushAuthorResult createFromParcel(Parcel pc) {
            return new PushAuthorResult(pc);
        }

        @Override
        public PushAuthorResult[] newArray(int size) {
            return new PushAuthorResult[size];
        }
    };
}
