/**
 * Stand-in for ShareSDK's Platform (a third-party account service; its apps and servers can't be
 * had here): showUser signs in as the account named by the Java system properties
 * sharesdk.<name>.openid, sharesdk.<name>.nickname and sharesdk.<name>.icon (e.g. sharesdk.QQ.openid),
 * fills the PlatformDb and calls the listener's onComplete on the main looper. Without an openid
 * the listener's onError gets an exception instead.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean valid;

    protected Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the signed-in account. */
    public void removeAccount() {
        db.set(null, null, null);
        valid = false;
    }

    /** True after a sign-in that hasn't been removed. */
    public boolean isValid() {
        return valid;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no vendor app to sign in through, so the setting changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    /** Signs in as the configured account; the result arrives on the main looper. */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                signIn();
            }
        });
    }

    private void signIn() {
        String prefix = "sharesdk." + name + ".";
        String openid = System.getProperty(prefix + "openid");
        if (openid == null || openid.length() == 0) {
            removeAccount();
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR,
                        new IllegalStateException("no " + name + " account configured (" + prefix + "openid)"));
            }
            return;
        }
        String nickname = System.getProperty(prefix + "nickname", "");
        String icon = System.getProperty(prefix + "icon", "");
        db.set(openid, nickname, icon);
        valid = true;
        if (listener != null) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("openid", openid);
            info.put("nickname", nickname);
            info.put("icon", icon);
            listener.onComplete(this, ACTION_USER_INFOR, info);
        }
    }
}
