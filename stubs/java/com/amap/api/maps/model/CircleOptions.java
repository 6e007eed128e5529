/**
 * Stand-in for the AMap SDK's CircleOptions (the SDK's map renderer is native only and can't run
 * here): collects the centre and radius in metres of a circle for AMap.addCircle. The stroke is
 * not kept, as the stand-in map draws nothing.
 */
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        return this;
    }
}
