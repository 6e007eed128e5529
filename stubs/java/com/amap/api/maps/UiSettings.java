/**
 * Stand-in for the AMap SDK's UiSettings (the SDK's map renderer is native only and can't run
 * here): switches for the map's own controls. The stand-in map draws no controls, so the switches
 * change nothing.
 */
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
