/**
 * Stand-in for HMSAgent's ConnectHandler: the result of connecting to Huawei Mobile Services.
 * The stand-in HMSAgent never calls it.
 */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
