/**
 * Stand-in for the AMap SDK's PolylineOptions (the SDK's map renderer is native only and can't run
 * here): collects the points of a line for AMap.addPolyline. The width and colour are not kept, as
 * the stand-in map draws nothing.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        if (points != null) {
            for (LatLng point : points) {
                this.points.add(point);
            }
        }
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
