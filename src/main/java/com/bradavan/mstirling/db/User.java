/*
 * ActiveAndroid persists locally stored user and device profiles as rows of one table, with one
 * Java field per column. The static lookups find a row by its type or uid. When no row matches,
 * they return a new in-memory User filled with fixed defaults instead of null. That default object
 * is not saved, so it lives only until a caller calls save() on it.
 */
package com.bradavan.mstirling.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "User")
public class User extends Model {

    /**
     * Only TYPE_CURRENT_USER is read in this class, where getCurrentUser passes it as the query
     * argument for the type column.
     */
    public static final int TYPE_CURRENT_USER = 1;
    public static final int TYPE_OTHER_USER = 2;

    /**
     * The column is a String, yet getCurrentUser matches it against the int 1 and the fallback
     * objects set it to "0", which matches neither constant.
     */
    @Column(name = "type")
    public String type;

    @Column(name = "uid")
    public String uid;

    @Column(name = "token")
    public String token;

    @Column(name = "username")
    public String username;

    @Column(name = "avatar")
    public String avatar;

    @Column(name = "identity")
    public String identity;

    @Column(name = "serial_no")
    public String serial_no;

    @Column(name = "device_id")
    public String device_id;

    @Column(name = "image")
    public String image;

    @Column(name = "nickname")
    public String nickname;

    @Column(name = "age")
    public String age;

    /**
     * sex, height and weight are the only int columns; every other profile value, including the
     * numeric-looking ones, is kept as a String.
     */
    @Column(name = "sex")
    public int sex;

    @Column(name = "height")
    public int height;

    @Column(name = "weight")
    public int weight;

    @Column(name = "light_type")
    public String light_type;

    @Column(name = "upload_type")
    public String upload_type;

    @Column(name = "sleep_stime")
    public String sleep_stime;

    @Column(name = "sleep_etime")
    public String sleep_etime;

    @Column(name = "sleep_switch")
    public String sleep_switch;

    @Column(name = "permission")
    public String permission;

    @Column(name = "online")
    public String online;

    @Column(name = "electricity")
    public String electricity;

    @Column(name = "utime")
    public String utime;

    @Column(name = "longitude")
    public String longitude;

    @Column(name = "latitude")
    public String latitude;

    @Column(name = "location_type")
    public String location_type;

    @Column(name = "schoolradius")
    public String schoolradius;

    @Column(name = "schoolswitc")
    public String schoolswitc;

    @Column(name = "homeradius")
    public String homeradius;

    @Column(name = "homeswitc")
    public String homeswitc;

    @Column(name = "dangerradius")
    public String dangerradius;

    @Column(name = "dangerrswitc")
    public String dangerrswitc;

    @Column(name = "switc")
    public String switc;

    @Column(name = "phone")
    public String phone;

    @Column(name = "expire_time")
    public String expire_time;

    /**
     * Never returns null: it returns the first row whose type matches TYPE_CURRENT_USER, or an
     * unsaved default. If several rows match, the rest are ignored and the query's row order
     * decides which one wins.
     */
    public static User getCurrentUser() {
        List<User> users = new Select().from(User.class).where("type = ?", TYPE_CURRENT_USER).execute();
        User currentUser = null;
        if (users != null && !users.isEmpty()) {
            currentUser = users.get(0);
        } else {
            // no stored user: fall back to an unsaved default
            currentUser = new User();
            currentUser.type = "0";
            currentUser.uid = "0";
            currentUser.token = "0";
            currentUser.username = "";
            currentUser.avatar = "";
            currentUser.identity = "";
            currentUser.serial_no = "";
            currentUser.device_id = "0";
            currentUser.image = "";
            currentUser.nickname = "";
            // age is a String in date-like form rather than a count of years.
            currentUser.age = "20160101";
            currentUser.sex = 1;
            currentUser.height = 60;
            currentUser.weight = 20;
            currentUser.light_type = "0";
            currentUser.upload_type = "0";
            // This sleep window runs from 22:00 to 08:00 and so crosses midnight; anything
            // comparing these strings has to handle an end time earlier than the start.
            currentUser.sleep_stime = "22:00";
            currentUser.sleep_etime = "08:00";
            currentUser.sleep_switch = "1";
            currentUser.permission = "0";
            currentUser.online = "0";
            currentUser.electricity = "0";
            currentUser.utime = "0";
            currentUser.longitude = "0.0";
            currentUser.latitude = "0.0";
            currentUser.location_type = "1";
            // The home and school radii default to "500", but their switches default to "0".
            currentUser.schoolradius = "500";
            currentUser.schoolswitc = "0";
            currentUser.homeradius = "500";
            currentUser.homeswitc = "0";
            currentUser.dangerradius = "0";
            currentUser.dangerrswitc = "0";
            currentUser.switc = "0";
            currentUser.phone = "";
            currentUser.expire_time = "";
        }
        return currentUser;
    }

    /**
     * Never returns null. On a miss, the returned object's uid is "0" rather than the uid that was
     * asked for, and nothing is written to the table.
     */
    public static User getUserById(String uid) {
        List<User> users = new Select().from(User.class).where("uid = ?", uid).execute();
        User user = null;
        if (users != null && !users.isEmpty()) {
            user = users.get(0);
        } else {
            // no stored user: fall back to an unsaved default
            user = new User();
            user.type = "0";
            user.uid = "0";
            user.token = "0";
            user.username = "";
            user.avatar = "";
            user.identity = "";
            user.serial_no = "";
            user.device_id = "0";
            user.image = "";
            user.nickname = "";
            user.age = "20160101";
            user.sex = 1;
            user.height = 60;
            user.weight = 20;
            user.light_type = "0";
            user.upload_type = "0";
            user.sleep_stime = "22:00";
            user.sleep_etime = "08:00";
            user.sleep_switch = "1";
            user.permission = "0";
            user.online = "0";
            user.electricity = "0";
            user.utime = "0";
            user.longitude = "0.0";
            user.latitude = "0.0";
            user.location_type = "1";
            user.schoolradius = "500";
            user.schoolswitc = "0";
            user.homeradius = "500";
            user.homeswitc = "0";
            user.dangerradius = "0";
            user.dangerrswitc = "0";
            user.switc = "0";
            user.phone = "";
            user.expire_time = "";
        }
        return user;
    }

    /**
     * Returns every stored row of any type. Default users built by the lookups appear here only
     * after someone has saved them.
     */
    public static List<User> getAll() {
        return new Select().from(User.class).execute();
    }
}
