/**
 * Stand-in for the AMap SDK's LocationSource (the SDK's map renderer is native only and can't run
 * here): the app's location provider for the map's own location layer. The stand-in AMap calls
 * activate when the layer is switched on (and again on MapView.onResume) and deactivate when it
 * is switched off, on MapView.onPause and on MapView.onDestroy.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
