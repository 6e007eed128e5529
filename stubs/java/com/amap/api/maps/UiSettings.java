/**
 * Stand-in for the AMap SDK's UiSettings (the SDK's map renderer is native only and can't run
 * here): keeps which of the map's own controls are switched on. The stand-in map draws no
 * controls.
 */
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
