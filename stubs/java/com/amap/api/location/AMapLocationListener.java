/**
 * Stand-in for the AMap SDK's AMapLocationListener (the vendor's location service can't be reached
 * here): receives the fixes the stand-in AMapLocationClient reads from Android's LocationManager,
 * on the main looper.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
