/*
 * Holds a position reply: error code and message plus an optional DataBean with coordinates, time,
 * battery, online and state values. It does not extend BaseResult; it keeps its own private
 * errcode and errmsg with getters and setters, so code written against BaseResult cannot take it.
 * toString turns the whole object back into JSON-like text.
 */
package com.bradavan.mstirling.result;

public class NewPosition {

    private String errcode;
    private String errmsg;
    private DataBean data;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every value, null included, is written inside quotes: a null errcode gives "errcode":"null",
     * and the int fields appear as text, so location_type 2 becomes "location_type":"2".
     */
    @Override
    public String toString() {
        // Builds JSON text by concatenation. A reply without data (an error reply) gives
        // "data":null.
        String error_code = "{\"errcode\":\""+errcode+"\"," ;
        String error_msg = "\"errmsg\":\""+errmsg+"\"," ;
        if (data == null) {
            return error_code+error_msg+"\"data\":null}";
        }
        String lon = "\"lon\":\""+data.lon+"\"," ;
        String lat = "\"lat\":\""+data.lat+"\"," ;
        String time = "\"time\":\""+data.time+"\"," ;
        String electricity = "\"electricity\":\""+data.electricity+"\"," ;
        String online = "\"online\":\""+data.online+"\"," ;
        String location_type = "\"location_type\":\""+data.location_type+"\"," ;
        // charge_state is the last piece, so it has no trailing comma; a field added after it
        // needs a comma added here.
        String charge_state = "\"charge_state\":\""+data.charge_state+"\"" ;
        // Example: errcode 0, empty errmsg, lon 1, lat 2, time t, electricity 80, online 1,
        // location_type 0, charge_state 1 give
        // {"errcode":"0","errmsg":"","data":{"lon":"1","lat":"2","time":"t","electricity":"80","online":"1","location_type":"0","charge_state":"1"}}.
        String d = "\"data\":{"+lon+lat+time+electricity+online+location_type+charge_state+"}}" ;
        return error_code+error_msg+d;
    }

    /**
     * Position payload: lon, lat, time, electricity and online are text, while location_type and
     * charge_state are ints that read 0 when never set.
     */
    public static class DataBean {

        private String lon;
        private String lat;
        private String time;
        private String electricity;
        private String online;
        private int location_type;
        private int charge_state;

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getElectricity() {
            return electricity;
        }

        public void setElectricity(String electricity) {
            this.electricity = electricity;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public int getLocation_type() {
            return location_type;
        }

        public void setLocation_type(int location_type) {
            this.location_type = location_type;
        }

        public int getCharge_state() {
            return charge_state;
        }

        public void setCharge_state(int charge_state) {
            this.charge_state = charge_state;
        }
    }
}
