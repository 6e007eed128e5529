/*
 * Holds the get_device_info reply. The fields are filled by reflection from the reply's keys, so
 * each field name, underscores included, must match its JSON key. Callers read values only through
 * the getters and must parse the number strings themselves.
 */
package com.bradavan.mstirling.result;

/**
 * get_device_info reply: one device's child profile and settings. image is a path relative to
 * the server; numbers arrive as strings.
 */
public class DeviceInfo extends BaseResult {

    /**
     * Null when the reply has no data object, and getData then returns null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String phone;
        private String image;
        /** "1" male. */
        private String sex;
        private String nickname;
        /** yyyy-MM-dd */
        private String birth;
        private String height;
        private String weight;
        /**
         * upload_type, sleep_switch, sleep_stime and sleep_etime keep the reply's key names, so
         * renaming them would leave them empty.
         */
        private String upload_type;
        private String sleep_switch;
        private String sleep_stime;
        private String sleep_etime;
        /** "1" administrator. */
        private String permission;
        private String relation;
        /**
         * Kept as the server's string, with no parsing here.
         */
        private String expire_time;
        private String serial_no;

        public String getPhone() {
            return phone;
        }

        public String getImage() {
            return image;
        }

        public String getSex() {
            return sex;
        }

        public String getNickname() {
            return nickname;
        }

        public String getBirth() {
            return birth;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getUpload_type() {
            return upload_type;
        }

        public String getSleep_switch() {
            return sleep_switch;
        }

        public String getSleep_stime() {
            return sleep_stime;
        }

        public String getSleep_etime() {
            return sleep_etime;
        }

        public String getPermission() {
            return permission;
        }

        public String getRelation() {
            return relation;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getSerial_no() {
            return serial_no;
        }
    }
}
