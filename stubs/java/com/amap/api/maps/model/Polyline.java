/**
 * Stand-in for the AMap SDK's Polyline (the SDK's map renderer is native only and can't run here):
 * a line the stand-in AMap keeps, with its own copy of the points it was added with.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    /** Made by AMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
    }
}
