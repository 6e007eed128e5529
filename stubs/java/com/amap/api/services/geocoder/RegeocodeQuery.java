/**
 * Stand-in for the AMap SDK's RegeocodeQuery (the vendor's search servers can't be reached here):
 * the point to look up and the point's coordinate system (GeocodeSearch.AMAP: GCJ-02). The search
 * radius is not kept, as Android's Geocoder takes none.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.latLonType = latLonType;
    }

    LatLonPoint getPoint() {
        return point;
    }

    String getLatLonType() {
        return latLonType;
    }
}
