/**
 * Stand-in for the AMap SDK's Circle (the SDK's map renderer is native only and can't run here):
 * a circle the stand-in AMap keeps, with the centre and radius in metres it was added with;
 * remove() takes it off that map.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private final LatLng center;
    private final double radius;

    /** Made by AMap.addCircle. */
    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
    }

    public void remove() {
        map.removeCircle(this);
    }
}
