/**
 * Stand-in for the AMap SDK's GeocodeResult (the vendor's search servers can't be reached here):
 * the type of OnGeocodeSearchListener.onGeocodeSearched. The app makes no forward geocoding
 * query, so the stand-in GeocodeSearch never delivers one.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
