/*
 * Device entry with id, mac, platform, version, token and online status as text.
 */
package com.bradavan.mstirling.result;

public class UserDevice {
    public String id;
    public String mac;
    public String platform;
    public String version;
    public String token;
    public String online;
}
