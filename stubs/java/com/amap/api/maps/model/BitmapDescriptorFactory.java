/**
 * Stand-in for the AMap SDK's BitmapDescriptorFactory (the SDK's map renderer is native only and
 * can't run here): makes the BitmapDescriptor for a Bitmap (none for a null Bitmap) or a drawable
 * resource id.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
