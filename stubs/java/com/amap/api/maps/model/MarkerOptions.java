/**
 * Stand-in for the AMap SDK's MarkerOptions (the SDK's map renderer is native only and can't run
 * here): collects the position that AMap.addMarker turns into a Marker. The title, snippet and
 * icon are not kept, as the stand-in map draws no markers.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
