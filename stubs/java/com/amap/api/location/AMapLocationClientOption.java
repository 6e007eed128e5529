/**
 * Stand-in for the AMap SDK's AMapLocationClientOption (the vendor's location service can't be
 * reached here): the interval between fixes for the stand-in AMapLocationClient. The client always
 * reads both the GPS and network providers, so the mode changes nothing.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** GPS and network fixes both. */
        Hight_Accuracy
    }

    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** Milliseconds between fixes while the client is started. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    long getInterval() {
        return interval;
    }
}
