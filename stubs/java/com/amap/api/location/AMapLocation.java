/**
 * Stand-in for the AMap SDK's AMapLocation (the vendor's location service can't be reached here):
 * an android.location.Location taken from Android's LocationManager, with an error code (0: a fix,
 * else none could be had). The platform's fix carries no city, so getCity() is null.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;

    /** A fix. */
    AMapLocation(Location location) {
        super(location);
        this.errorCode = 0;
    }

    /** No fix: errorCode is not 0. */
    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return null;
    }
}
