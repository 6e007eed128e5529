/**
 * Stand-in for the AMap SDK's BitmapDescriptor (the SDK's map renderer is native only and can't
 * run here): keeps the icon given to BitmapDescriptorFactory, either a Bitmap or a drawable
 * resource id.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
