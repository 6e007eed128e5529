package com.bradavan.mstirling.result;

import java.util.List;

/**
 * get_device_family_list reply. domain is the prefix of the members' image paths. The screen
 * changes data in place, so Gson's ArrayList is kept.
 */
public class FamilyList extends BaseResult {

    private String domain;
    private List<DataBean> data;

    public String getDomain() {
        return domain;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String uid;
        private String nickname;
        private String identity;
        private String image;
        /** "1" administrator. */
        private String permission;
        /** "0" waiting for the administrator, "1" accepted. */
        private String state;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIdentity() {
            return identity;
        }

        public String getImage() {
            return image;
        }

        public String getPermission() {
            return permission;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
