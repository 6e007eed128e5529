/**
 * Stand-in for the AMap SDK's MyLocationStyle (the SDK's map renderer is native only and can't run
 * here): the look of the map's own location layer. The stand-in map draws no location layer, so
 * the icon, colours and stroke width are not kept.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
