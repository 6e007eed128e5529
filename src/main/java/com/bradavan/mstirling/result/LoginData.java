/*
 * Serializable login payload: user info, token, uid, time, an array of Rechange entries and an
 * is_binded value.
 */
package com.bradavan.mstirling.result;

import java.io.Serializable;

public class LoginData implements Serializable {
    public UserData login_info;
    public String token;
    public String uid;
    public String time;
    public Rechange[] taocan;
    public String is_binded;
}
