/*
 * Serializable user record: account and session fields as text, a user_device field typed as
 * UserData itself rather than UserDevice, and an array of ShoeDevice entries.
 */
package com.bradavan.mstirling.result;

import java.io.Serializable;

public class UserData implements Serializable {
    public String uid;
    public String identity;
    public String token;
    public String last_logout;
    public String socket_key;
    public String nickname;
    public String sex;
    public String account;
    public String login_times;
    public String image;
    public String online;
    public UserData user_device;
    public ShoeDevice shoe_device[];
}
