package com.bradavan.mstirling.result;

/**
 * bind reply. data.permission is "0" for an ordinary member; any other value means the binder is
 * the administrator.
 */
public class BindData extends BaseResult {

    public DataBean data;

    public static class DataBean {

        private String permission;

        public String getPermission() {
            return permission;
        }
    }
}
