/*
 * Update-check reply: BaseResult's error fields plus a DataBean holding an update value, direct
 * and market links, and a reason, all text. Unlike the public data fields of the other reply
 * types, data here is private and reached through getData and setData; getData returns null until
 * set.
 */
package com.bradavan.mstirling.result;

public class UpdateData extends BaseResult {


    /**
     * data : {"update":"0","url_direct":"","url_market":"","reason":""}
     * errcode : 0
     * errmsg :
     */

    private DataBean data;



    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }





    /**
     * update is text, so checks compare strings such as the sample "0", not ints; an empty url or
     * reason string is a value distinct from null.
     */
    public static class DataBean {
        /**
         * update : 0
         * url_direct :
         * url_market :
         * reason :
         */

        private String update;
        private String url_direct;
        private String url_market;
        private String reason;

        public String getUpdate() {
            return update;
        }

        public void setUpdate(String update) {
            this.update = update;
        }

        public String getUrl_direct() {
            return url_direct;
        }

        public void setUrl_direct(String url_direct) {
            this.url_direct = url_direct;
        }

        public String getUrl_market() {
            return url_market;
        }

        public void setUrl_market(String url_market) {
            this.url_market = url_market;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
