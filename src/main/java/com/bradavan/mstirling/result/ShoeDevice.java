/*
 * Serializable device record with owner, profile, sleep window, payment and expiry fields and an
 * array of Efence entries. Every scalar is text, flags such as is_admin, is_pay and isLock
 * included, so callers compare strings, not booleans.
 */
package com.bradavan.mstirling.result;

import java.io.Serializable;

public class ShoeDevice implements Serializable {
    public String id;
    public String is_admin;
    public String permission;
    public String device_id;
    public String nickname;
    public String sex;
    public String birth;
    public String height;
    public String weight;
    public String sleep_stime;
    public String sleep_etime;
    public String phone;
    public String image;
    public String serial_no;
    public Efence efence[];
    public String pay_uid;
    public String pay_time;
    public String expire_time;
    public String is_pay;
    public String upload_type;
    public String sleep_switch;
    public String start_time;
    public String releation;
    public String isLock;
    public String online;
}
