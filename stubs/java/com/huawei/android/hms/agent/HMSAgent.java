/**
 * Stand-in for Huawei's HMSAgent (Huawei Mobile Services push; the vendor's services can't be had
 * here): connect and getToken do nothing, so their callbacks never fire and no push token is ever
 * reported.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    /** There is no HMS to connect to: the handler is never called. */
    public static void connect(Activity activity, ConnectHandler handler) {
    }

    public static class Push {
        /** There is no push token to get: the handler is never called. */
        public static void getToken(GetTokenHandler handler) {
        }
    }
}
