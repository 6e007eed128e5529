package com.bradavan.mstirling.utils;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.bradavan.smartshoe.App;

/**
 * WGS-84 (what the device reports) to GCJ-02 (what the maps in China use), by the map SDK's
 * converter. Points outside China are not shifted.
 */
public class Converter {

    public static class Point2D {
        private final double x;
        private final double y;

        public Point2D(double x, double y) {
            this.x = x;
            this.y = y;
        }

        /** Longitude. */
        public double getX() {
            return x;
        }

        /** Latitude. */
        public double getY() {
            return y;
        }
    }

    public static Point2D toGCJ02Point(double lat, double lon) {
        LatLng gcj = new CoordinateConverter(App.getInstance()).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(lat, lon)).convert();
        return new Point2D(gcj.longitude, gcj.latitude);
    }
}
