package com.bradavan.mstirling.result;

import java.io.Serializable;
import java.util.List;

/**
 * get_device_track reply: the device's points in time order. Coordinates are WGS-84 strings and
 * ctime is epoch seconds as a string. The list goes through a Bundle, so DataBean is Serializable.
 */
public class TrackDetail extends BaseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String longitude;
        private String latitude;
        private String ctime;
        /** 1 GPS, 2 Wifi, other base station. */
        private int location_type;
        /** Worked out locally (metres per second), not sent by the server. */
        private double speed;

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public int getLocation_type() {
            return location_type;
        }

        public void setLocation_type(int location_type) {
            this.location_type = location_type;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }
    }
}
