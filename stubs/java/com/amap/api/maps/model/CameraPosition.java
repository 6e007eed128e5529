/**
 * Stand-in for the AMap SDK's CameraPosition (the SDK's map renderer is native only and can't run
 * here): the centre and zoom level the stand-in AMap keeps for its camera.
 */
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
