package com.bradavan.mstirling.result;

/**
 * get_weather reply. high and low are text such as "30℃"; type is the weather in words.
 */
public class Weather extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String high;
        private String low;
        private String type;

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        public String getType() {
            return type;
        }
    }
}
