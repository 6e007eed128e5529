/**
 * Stand-in for the AMap SDK's BitmapDescriptor (the SDK's map renderer is native only and can't
 * run here): an icon made by BitmapDescriptorFactory. The stand-in map draws no icons, so it keeps
 * nothing of the Bitmap or drawable resource it was made from.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
