/*
 * Message with type and content text that can be passed in a Parcel. writeToParcel writes type,
 * then content, and the Parcel constructor reads them back in that same order, so the two have to
 * change together.
 */
package com.bradavan.mstirling.result;

import android.os.Parcel;
import android.os.Parcelable;

public class WebSocketMsg implements Parcelable
{
    private String type;
    private String content;

    public void setType(String type)
    {
        this.type = type;
    }
    public String getType()
    {
        return this.type;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
    public String getContent()
    {
        return this.content;
    }

    public WebSocketMsg(Parcel parcel)
    {
        this.type = parcel.readString();
        this.content = parcel.readString();
    }


    /**
     * Builds a message without a Parcel and fixes its type to "say"; setType can change it
     * afterwards.
     */
    public WebSocketMsg(String content)
    {
        this.type = "say";
        this.content = content;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(type);
        dest.writeString(content);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel; newArray
     * returns an array of the given size with every slot null.
     */
    public static final Creator<WebSocketMsg> CREATOR = new Creator<WebSocketMsg>()
    {

        @Override
        public WebSocketMsg createFromParcel(Parcel parcel)
        {
            return new WebSocketMsg(parcel);
        }

        @Override
        public WebSocketMsg[] newArray(int size)
        {
            return new WebSocketMsg[size];
        }
    };
}
