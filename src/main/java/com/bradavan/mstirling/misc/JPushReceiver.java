/*
 * A broadcast receiver whose onReceive ignores every intent it gets; printBundle returns an empty
 * string for any bundle, null included, since it never reads it.
 */
package com.bradavan.mstirling.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JPushReceiver extends BroadcastReceiver{

    private static final String TAG = "mstirling======";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

}
