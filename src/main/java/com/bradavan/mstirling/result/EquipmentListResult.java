package com.bradavan.mstirling.result;

import java.util.List;

/**
 * get_user_device_list reply: the devices bound to the account. The screen removes entries from
 * data, so Gson's ArrayList is kept.
 */
public class EquipmentListResult extends BaseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        public String serial_no;
        public String nickname;
        /** "1" administrator. */
        private String permission;

        public String getSerial_no() {
            return serial_no;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPermission() {
            return permission;
        }
    }
}
