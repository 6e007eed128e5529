/**
 * Stand-in for ShareSDK's entry point (the sign-in and share service needs its vendor's apps and
 * servers, which can't be had here): hands out one Platform per name. A platform signs in as the
 * account its Java system properties name (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    /** Nothing to set up: the stand-in keeps no vendor session. */
    public static void initSDK(Context context) {
    }

    /** Nothing to release. */
    public static void stopSDK(Context context) {
    }

    /** The same instance for the same name; null for a name the stand-in doesn't know. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
