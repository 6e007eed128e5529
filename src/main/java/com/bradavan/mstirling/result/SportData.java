package com.bradavan.mstirling.result;

import java.util.List;

/**
 * get_device_step reply. step is an integer string. time depends on the request type: the hour
 * (day), yyyy + week number (week), or a text ending in the two-digit month (month).
 */
public class SportData extends BaseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String step;
        private String time;

        public String getStep() {
            return step;
        }

        public String getTime() {
            return time;
        }
    }
}
