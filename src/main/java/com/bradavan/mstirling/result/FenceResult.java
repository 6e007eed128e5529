package com.bradavan.mstirling.result;

import java.io.Serializable;
import java.util.List;

/**
 * get_fence reply. The screen adds and removes entries in data, so Gson's ArrayList is kept.
 * DataBean travels in Intent extras, so it is Serializable.
 */
public class FenceResult extends BaseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /** "0" marks a local placeholder that is not saved yet. */
        private String id;
        private String name;
        private String latitude;
        private String longitude;
        /** Metres, as an integer string. */
        private String radius;
        /** "0" off, "1" on. */
        private String eswitch;
        /** Local only: 1 home, 2 school, 0 other. */
        private int type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getRadius() {
            return radius;
        }

        public void setRadius(String radius) {
            this.radius = radius;
        }

        public String getEswitch() {
            return eswitch;
        }

        public void setEswitch(String eswitch) {
            this.eswitch = eswitch;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
