/**
 * Stand-in for the AMap SDK's AMap (the SDK's map renderer is native only and can't run here).
 * It draws no tiles, but it is the map's state: it keeps the markers, polylines and circles the
 * code adds and the camera (centre and zoom, Web Mercator with 256 dp tiles) that moveCamera,
 * animateCamera and drags on the MapView change. Camera changes are reported to the
 * OnCameraChangeListener on the main looper; onMapLoaded is posted once the map exists. A tap on
 * the MapView over a marker calls the OnMarkerClickListener (unhandled: the info window opens).
 * An info window is the InfoWindowAdapter's view, placed on the MapView above its marker. The
 * location layer activates and deactivates the LocationSource; as it draws no location dot, it
 * keeps neither the fixes it is given nor the location type and style.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    static final float TILE_DP = 256f;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    /** A marker's touch area and assumed icon height: a square of this size above its point. */
    private static final float MARKER_DP = 48f;
    private static final double MAX_MERCATOR_LAT = 85.05112878;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    /** The SDK's start camera: central Beijing at zoom 10. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private boolean loaded;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapLoadedListener onMapLoadedListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (onMapLoadedListener != null) {
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- camera

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, mapWidth(), mapHeight(), density()));
        notifyCameraChange();
    }

    /** There is nothing drawn to animate, so the camera moves at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        placeInfoWindow();
    }

    private void notifyCameraChange() {
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                    onCameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** A drag on the MapView by dx, dy pixels moves the map with the finger. */
    void dragBy(float dx, float dy) {
        double world = worldSize(camera.zoom);
        double x = mercatorX(camera.target.longitude) - dx / world;
        double y = mercatorY(camera.target.latitude) - dy / world;
        x = x - Math.floor(x);
        y = Math.max(0, Math.min(1, y));
        setCamera(new CameraPosition(new LatLng(latitudeOf(y), longitudeOf(x)), camera.zoom));
    }

    void dragEnded() {
        notifyCameraChange();
    }

    // ---- overlays

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    /** Removes every marker, line and circle (and the open info window). */
    public void clear() {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /** For the stand-in Circle.remove. */
    public void removeCircle(Circle circle) {
        circles.remove(circle);
    }

    // ---- markers and info windows

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * For the stand-in Marker.showInfoWindow: closes any other info window and shows this marker's,
     * the adapter's getInfoWindow view (else its getInfoContents view). A marker no longer on the
     * map or hidden gets none.
     */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindowView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
            placeInfoWindow();
        }
    }

    /** For the stand-in Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (marker == null || marker != infoWindowMarker) {
            return;
        }
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
        }
        infoWindowMarker = null;
        infoWindowView = null;
    }

    /** For the stand-in Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    /** For the stand-in Marker: its position or visibility changed. */
    public void markerChanged(Marker marker) {
        if (marker != infoWindowMarker) {
            return;
        }
        if (marker.isVisible()) {
            placeInfoWindow();
        } else {
            hideInfoWindow(marker);
        }
    }

    /** Puts the open info window centred above its marker's icon. */
    void placeInfoWindow() {
        if (infoWindowView == null || infoWindowMarker.getPosition() == null) {
            return;
        }
        float[] point = toScreen(infoWindowMarker.getPosition());
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        infoWindowView.measure(unspecified, unspecified);
        infoWindowView.setTranslationX(point[0] - infoWindowView.getMeasuredWidth() / 2f);
        infoWindowView.setTranslationY(point[1] - MARKER_DP * density() - infoWindowView.getMeasuredHeight());
    }

    /** A tap at x, y on the MapView: the topmost visible, clickable marker there is clicked. */
    void tap(float x, float y) {
        float half = MARKER_DP * density() / 2;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || !marker.isClickable() || marker.getPosition() == null) {
                continue;
            }
            float[] point = toScreen(marker.getPosition());
            if (x >= point[0] - half && x <= point[0] + half && y >= point[1] - 2 * half && y <= point[1]) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
    }

    // ---- load

    /** Called on the main looper once the map is loaded; at once (posted) if it already is. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
        if (loaded && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    // ---- location layer

    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            return;
        }
        deactivateLocation();
        locationSource = source;
        if (myLocationEnabled) {
            activateLocation();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else {
            deactivateLocation();
        }
    }

    public void setMyLocationType(int type) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    private void activateLocation() {
        if (locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(myLocationListener);
        }
    }

    private void deactivateLocation() {
        if (locationSource != null && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    // ---- MapView lifecycle

    void onResume() {
        if (myLocationEnabled) {
            activateLocation();
        }
    }

    void onPause() {
        deactivateLocation();
    }

    void onDestroy() {
        deactivateLocation();
        handler.removeCallbacksAndMessages(null);
        clear();
    }

    // ---- projection

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    /** The view's width; before layout, the screen's. */
    private int mapWidth() {
        int width = mapView.getWidth();
        return width > 0 ? width : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    private int mapHeight() {
        int height = mapView.getHeight();
        return height > 0 ? height : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize(float zoom) {
        return TILE_DP * density() * Math.pow(2, zoom);
    }

    private float[] toScreen(LatLng point) {
        double world = worldSize(camera.zoom);
        double x = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world;
        double y = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world;
        return new float[]{(float) (mapWidth() / 2.0 + x), (float) (mapHeight() / 2.0 + y)};
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Longitude to the Web Mercator x in 0..1. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to the Web Mercator y in 0..1 (north at 0). */
    static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_MERCATOR_LAT, Math.min(MAX_MERCATOR_LAT, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
