/*
 * Extracts the content of a websocket message and turns HTML-escaped quotes back into real quotes.
 * When the result mentions push_type, it parses it as BasePushData with Gson; failures end the
 * method silently.
 */
package com.bradavan.mstirling.utils;

import android.content.Context;

import com.bradavan.mstirling.result.WebSocketMsg;
import com.bradavan.mstirling.retrofit.BasePushData;
import com.google.gson.Gson;

public class PushPackageParser {

    static String convertString(String strJson) {
        String s;
        if (strJson != null && strJson.length() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < strJson.length(); i++) {
                char c = strJson.charAt(i);
                String t = strJson.substring(i);
                // The escaped form is matched at the backslash so the backslash is dropped along
                // with the entity instead of surviving in front of the quote; for example
                // {\&quot;push_type\&quot;:1} becomes {"push_type":1}.
                if (c == '\\' && t.startsWith("\\&quot;")) {
                    sb.append("\"");
                    // Skips the rest of the matched token, minus one because the loop also
                    // increments i.
                    i = i + "\\&quot;".length() - 1;
                } else if (c == '&' && t.startsWith("&quot;")) {
                    sb.append("\"");
                    i = i + "&quot;".length() - 1;
                } else {
                    sb.append(c);
                }
            }
            s = sb.toString();

        } else {
            s = "";
        }
        return s;
    }

    public static void parsePushMessage(Context ctx, String strPackage) {
        Gson gson = new Gson();
        WebSocketMsg msg = null;
        try {
            msg = new WebSocketMsg(strPackage);
            if (msg == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            String strContent = convertString(msg.getContent());
            // A text check that avoids a Gson parse for content without a push_type key.
            if (!strContent.contains("\"push_type\":")) {
                return;
            }

            try {
                gson.fromJson(strContent, BasePushData.class);
            } catch (Exception e) {
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
