/*
 * Checks the WGS-84 to GCJ-02 conversion done by toGCJ02Point. Points in China must shift by
 * between 200 and 1000 metres, Shenzhen must match a reference value to within 1e-5 degrees, and a
 * point in Paris must come back unchanged. The metres helper gives the great-circle distance on a
 * sphere of radius 6378137 m, the WGS-84 equatorial radius.
 */
package com.bradavan.mstirling.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * WGS-84 to GCJ-02: getX() is the longitude, getY() the latitude.
 */
public class ConverterTest {

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }

    @Test
    public void pointsInChinaMoveAFewHundredMetres() {
        double[][] points = {{39.908692, 116.397477}, {22.543847, 113.912316}, {31.1774276, 121.5272106}};
        for (double[] p : points) {
            Converter.Point2D gcj = Converter.toGCJ02Point(p[0], p[1]);
            // Point2D keeps longitude in x, so getY goes in as the latitude and getX as the
            // longitude.
            double moved = metres(p[0], p[1], gcj.getY(), gcj.getX());
            assertTrue("moved " + moved + " m", moved > 200 && moved < 1000);
        }
    }

    @Test
    public void shenzhenMatchesTheReferenceValue() {
        Converter.Point2D gcj = Converter.toGCJ02Point(22.543847, 113.912316);
        assertEquals(113.917176, gcj.getX(), 1e-5);
        assertEquals(22.540796, gcj.getY(), 1e-5);
    }

    @Test
    public void pointOutsideChinaStays() {
        Converter.Point2D gcj = Converter.toGCJ02Point(48.8566, 2.3522);
        // A delta of 0 demands exact equality, so coordinates outside China must pass through
        // without any rounding.
        assertEquals(2.3522, gcj.getX(), 0);
        assertEquals(48.8566, gcj.getY(), 0);
    }
}
