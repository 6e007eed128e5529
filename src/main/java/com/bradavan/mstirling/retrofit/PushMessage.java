/*
 * Keeps a device string and an ordered list of PushMessageItem entries, and parcels the list as
 * one flat string rather than as item parcels. addMessages merges new items by timestamp and drops
 * blank placeholders, and addBlankMessage adds such a placeholder. writeToParcel and the Parcel
 * constructor share the text format title;timestamp with records joined by ;;, so the two must
 * change together.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PushMessage implements Parcelable {

    public String device;
    ArrayList<PushMessageItem> msgs = new ArrayList<PushMessageItem>();

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public PushMessage(String strImei) {
        device = strImei;
    }

    /**
     * Skips an incoming item whose timestamp equals one of the first ncount existing items, so
     * only items present before the call count as duplicates; two new items with the same
     * timestamp are both added. Afterwards every blank item is removed, even when appends is null
     * or empty.
     */
    public void addMessages(ArrayList<PushMessageItem> appends) {
        int ncount = msgs.size();
        if (appends != null && appends.size() > 0) {
            for (int i = 0; i < appends.size(); i++) {
                boolean has_found = false;
                for (int j = 0; j < ncount && !has_found; j++) {
                    if (appends.get(i).timestamp == msgs.get(j).timestamp) {
                        has_found = true;
                    }
                }
                if (!has_found) {
                    msgs.add(appends.get(i));
                }
            }
        }

        // Walks backwards so remove(i) does not shift indices still to be visited.
        for (int i = msgs.size() - 1; i >= 0; i--) {
            if (msgs.get(i).isBlank) {
                msgs.remove(i);
            }
        }
    }

    /**
     * The placeholder has timestamp 0 and a fixed title, and the next addMessages call removes it.
     */
    public void addBlankMessage() {
        PushMessageItem item = new PushMessageItem();
        item.timestamp = 0;
        item.setBlank();
        item.strTitle = "暂时没有任何消息";
        msgs.add(item);
    }

    /**
     * If the first string equals this class's full name, it is skipped and the following string is
     * taken as the device.
     */
    public PushMessage(Parcel pc) {
        device = pc.readString();
        if ("com.bradavan.mstirling.retrofit.PushMessage".equals(device)) {
            device = pc.readString();
        }
        String strTemp = pc.readString();
        if (strTemp != null && strTemp.length() > 0) {
            String[] records = strTemp.split(";;");
            if (records != null && records.length > 0) {
                msgs.clear();
                for (int i = 0; i < records.length; i++) {
                    // A record that does not split into exactly two fields is skipped, for example
                    // one whose title contains ';'. An unparsable timestamp becomes 0, and because
                    // isBlank is not in the format, a restored item is never blank.
                    String[] fs = records[i].split(";");
                    if (fs != null && fs.length == 2) {
                        PushMessageItem item = new PushMessageItem();
                        item.strTitle = fs[0];
                        item.timestamp = 0;
                        try {
                            item.timestamp = Long.parseLong(fs[1]);
                        } catch (Exception e) {
                            item.timestamp = 0;
                        }
                        msgs.add(item);
                    }
                }
            }
        }
    }

    public ArrayList<PushMessageItem> getMsgs() {
        return msgs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device);
        if (msgs.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < msgs.size(); i++) {
                if (i > 0) {
                    sb.append(";;");
                }
                // Items ("A", 5) and ("B", 7) give "A;5;;B;7"; an empty list writes an empty
                // string, which the reader turns back into an empty list.
                sb.append(msgs.get(i).strTitle + ";" + msgs.get(i).timestamp);
            }
            dest.writeString(sb.toString());
        } else {
            dest.writeString("");
        }
    }
}
