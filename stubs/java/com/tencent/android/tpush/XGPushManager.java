/**
 * Stand-in for Tencent XG push's XGPushManager (the vendor's push service can't be had here):
 * no notification can have opened the app, so onActivityStarted reports none.
 */
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {
    /** The notification click that started the activity: always null here. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }
}
