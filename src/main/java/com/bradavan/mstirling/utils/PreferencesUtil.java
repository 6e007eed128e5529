package com.bradavan.mstirling.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bradavan.mstirling.retrofit.PushMessage;
import com.bradavan.mstirling.retrofit.PushMessageItem;

import java.util.ArrayList;

/**
 * The app's settings, all in one SharedPreferences file ("settings").
 * A device's push messages are kept under "push_msg_" + serial as the text the server sends:
 * records joined by ";;", each "title;timestampMillis".
 */
public class PreferencesUtil {

    private static final String FILE_NAME = "settings";
    private static final String MSG_KEY = "push_msg_";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Adds the records of msg (a push_type 6 reply: only the messages newer than those asked for)
     * to the device's stored messages. A record whose timestamp is already stored is skipped.
     */
    public static void saveMessage(Context context, String device, String msg) {
        ArrayList<PushMessageItem> items = parseMessages(msg);
        if (device == null || items.isEmpty()) {
            return;
        }
        PushMessage stored = getMessage(context, device);
        if (stored == null) {
            stored = new PushMessage(device);
        }
        stored.addMessages(items);
        StringBuilder sb = new StringBuilder();
        for (PushMessageItem item : stored.getMsgs()) {
            if (sb.length() > 0) {
                sb.append(";;");
            }
            sb.append(item.strTitle).append(";").append(item.timestamp);
        }
        putString(context, MSG_KEY + device, sb.toString());
    }

    /**
     * The device's stored messages in the order they came, or null when none are stored.
     */
    public static PushMessage getMessage(Context context, String device) {
        ArrayList<PushMessageItem> items = parseMessages(getString(context, MSG_KEY + device, ""));
        if (items.isEmpty()) {
            return null;
        }
        PushMessage message = new PushMessage(device);
        message.addMessages(items);
        return message;
    }

    public static void clearMsg(Context context, String device) {
        getPrefs(context).edit().remove(MSG_KEY + device).apply();
    }

    /**
     * Reads records as MsgMgrActivity does: one without exactly two fields is dropped, and a
     * timestamp that does not parse becomes 0.
     */
    private static ArrayList<PushMessageItem> parseMessages(String text) {
        ArrayList<PushMessageItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return items;
        }
        for (String record : text.split(";;")) {
            String[] fs = record.split(";");
            if (fs.length == 2) {
                PushMessageItem item = new PushMessageItem();
                item.strTitle = fs[0];
                try {
                    item.timestamp = Long.parseLong(fs[1]);
                } catch (NumberFormatException e) {
                    item.timestamp = 0;
                }
                items.add(item);
            }
        }
        return items;
    }
}
