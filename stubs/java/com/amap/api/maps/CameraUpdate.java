/**
 * Stand-in for the AMap SDK's CameraUpdate (the SDK's map renderer is native only and can't run
 * here): a change of the camera made by CameraUpdateFactory (new centre and zoom, new zoom only, or
 * a box to fit with a padding), worked out by the stand-in AMap against its kept camera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** target null keeps the centre; zoom NaN keeps the zoom; bounds non-null fits that box. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a map of width x height pixels. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds != null) {
            double west = AMap.mercatorX(bounds.southwest.longitude);
            double east = AMap.mercatorX(bounds.northeast.longitude);
            double north = AMap.mercatorY(bounds.northeast.latitude);
            double south = AMap.mercatorY(bounds.southwest.latitude);
            LatLng center = new LatLng(AMap.latitudeOf((north + south) / 2), AMap.longitudeOf((west + east) / 2));
            double tile = AMap.TILE_DP * density;
            double scaleX = Math.max(1, width - 2 * padding) / ((east - west) * tile);
            double scaleY = Math.max(1, height - 2 * padding) / ((south - north) * tile);
            float fit = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
            return new CameraPosition(center, AMap.clampZoom(fit));
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : AMap.clampZoom(zoom);
        return new CameraPosition(newTarget, newZoom);
    }
}
