/*
 * Static helpers for the map screens: one turns a search-service point into a map point, the other
 * turns epoch seconds into local date-time text.
 */
package com.bradavan.mstirling.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Epoch seconds as "yyyy-MM-dd HH:mm:ss" in the phone's time zone.
     */
    public static String convertToTime(long seconds) {
        // Multiplying by 1000L as a long keeps large second counts from overflowing int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
