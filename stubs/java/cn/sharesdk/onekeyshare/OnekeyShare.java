/**
 * Stand-in for ShareSDK's OnekeyShare (the vendor's share menu and its platforms can't be had
 * here): show(Context) hands the title, text and link the caller set to Android's share intent
 * (ACTION_SEND, text/plain, in a chooser). Once the intent is handed on, the callback's onComplete
 * runs on the main looper (onError if no app takes the intent), so a callback set right after
 * show() is still called.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
    private static final int ACTION_SHARE = 9;

    private String title;
    private String text;
    private String titleUrl;
    private String siteUrl;
    private String url;
    private PlatformActionListener callback;

    /** The share intent signs in to nothing, so there is nothing to disable. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Only the vendor's app-launch links use it; the share intent has no place for it. */
    public void setExecuteUrl(String executeUrl) {
    }

    /** Only the vendor's platforms take a comment; the share intent has no place for it. */
    public void setComment(String comment) {
    }

    /** The chooser lists whatever apps take text, so no platform can be hidden. */
    public void addHiddenPlatform(String platform) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        String link = url != null ? url : (titleUrl != null ? titleUrl : siteUrl);
        String body = text != null ? text : "";
        if (link != null && !body.contains(link)) {
            body = body.length() == 0 ? link : body + "\n" + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Throwable failure = null;
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            failure = e;
        }
        final Throwable error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onError(null, ACTION_SHARE, error);
                } else {
                    callback.onComplete(null, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
