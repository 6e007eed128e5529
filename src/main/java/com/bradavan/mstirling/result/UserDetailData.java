/*
 * Record sharing many of ShoeDevice's fields, but with a single Efence rather than an array, no
 * admin or payment fields, and no Serializable.
 */
package com.bradavan.mstirling.result;

public class UserDetailData {
    public String id;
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
    public Efence efence;
    public String upload_type;
    public String sleep_switch;
    public String isLock;
    public String online;
}
