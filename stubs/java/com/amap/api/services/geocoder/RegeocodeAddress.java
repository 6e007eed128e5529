/**
 * Stand-in for the AMap SDK's RegeocodeAddress (the vendor's search servers can't be reached
 * here): the address Android's Geocoder found for a point: the whole formatted address and its
 * province.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;

    RegeocodeAddress(String formatAddress, String province) {
        this.formatAddress = formatAddress;
        this.province = province;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }
}
