/**
 * Stand-in for the AMap SDK's RegeocodeResult (the vendor's search servers can't be reached here):
 * the answer of the stand-in GeocodeSearch to one RegeocodeQuery.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
