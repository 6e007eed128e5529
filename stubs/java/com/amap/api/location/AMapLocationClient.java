/**
 * Stand-in for the AMap SDK's AMapLocationClient (the vendor's location service can't be reached
 * here): hands on to Android's LocationManager. While started, it gives the listener, on the main
 * looper, the newest last known fix of the GPS and network providers as an AMapLocation, at once
 * and then every option interval, converted to the map's coordinates (GCJ-02) as the vendor's
 * service gives them. With no fix known (or no location permission) the
 * AMapLocation carries a non-zero error code.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class AMapLocationClient {
    /** No fix known from any provider. */
    private static final int ERROR_NO_FIX = 4;
    /** The app lacks the location permission. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final long MIN_INTERVAL = 1000;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = readLocation();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (started) {
                handler.postDelayed(this, Math.max(MIN_INTERVAL, option.getInterval()));
            }
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation readLocation() {
        if (locationManager == null) {
            return new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_FIX);
        }
        Location newest = null;
        boolean denied = false;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // The provider does not exist on this device.
            }
        }
        if (newest != null) {
            AMapLocation location = new AMapLocation(newest);
            LatLng map = new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(newest.getLatitude(), newest.getLongitude())).convert();
            location.setLatitude(map.latitude);
            location.setLongitude(map.longitude);
            return location;
        }
        return new AMapLocation(LocationManager.GPS_PROVIDER, denied ? ERROR_NO_PERMISSION : ERROR_NO_FIX);
    }
}
