/**
 * Stand-in for the AMap SDK's LatLng (the SDK's map renderer is native only and can't run here):
 * an immutable map coordinate in degrees, as the AMap (GCJ-02) coordinate system uses it.
 */
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
