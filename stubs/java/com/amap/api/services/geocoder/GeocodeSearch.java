/**
 * Stand-in for the AMap SDK's GeocodeSearch (the vendor's search servers can't be reached here):
 * reverse geocoding handed on to Android's Geocoder. getFromLocationAsyn asks the Geocoder on a
 * background thread (a GCJ-02 point is first shifted back to WGS-84) and posts the answer to the
 * listener's onRegeocodeSearched on the main looper, with code 1000 when an address was found
 * and another code (no result) when none was, the Geocoder failed or there is none.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    /** The query point is in AMap's (GCJ-02) coordinates. */
    public static final String AMAP = "autonavi";

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_FAILED = 1900;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RegeocodeAddress address = lookUp(query);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (address != null) {
                            listener.onRegeocodeSearched(new RegeocodeResult(address), CODE_SUCCESS);
                        } else {
                            listener.onRegeocodeSearched(null, CODE_FAILED);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    private RegeocodeAddress lookUp(RegeocodeQuery query) {
        if (query == null || query.getPoint() == null || !Geocoder.isPresent()) {
            return null;
        }
        LatLonPoint point = query.getPoint();
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        if (AMAP.equals(query.getLatLonType())) {
            // The WGS-84 point whose GCJ-02 shift lands here, to within a metre.
            LatLng shifted = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(lat, lng)).convert();
            lat = 2 * lat - shifted.latitude;
            lng = 2 * lng - shifted.longitude;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(lat, lng, 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address address = found.get(0);
            String formatAddress = formatAddress(address);
            if (formatAddress.length() == 0) {
                return null;
            }
            return new RegeocodeAddress(formatAddress, address.getAdminArea());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The Geocoder's first address line, else the address put together from its parts. */
    private static String formatAddress(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()};
        String last = null;
        for (String part : parts) {
            if (part != null && part.length() > 0 && !part.equals(last)) {
                sb.append(part);
                last = part;
            }
        }
        return sb.toString();
    }
}
