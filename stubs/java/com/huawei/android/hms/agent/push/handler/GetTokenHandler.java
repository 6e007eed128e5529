/**
 * Stand-in for HMSAgent's GetTokenHandler: the result of asking for a push token. The stand-in
 * HMSAgent never calls it.
 */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
