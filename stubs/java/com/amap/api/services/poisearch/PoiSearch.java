/**
 * Stand-in for the AMap SDK's PoiSearch (the vendor's search servers can't be reached here): a
 * keyword search handed on to Android's Geocoder (getFromLocationName), limited to the box around
 * the SearchBound and then to its radius, nearest first when asked, one page of the query's
 * size (pages counted from 0). The category and city of the query are not used by the Geocoder.
 * Runs on a background thread; onPoiSearched gets the result on the main looper with code 1000,
 * or a null result and another code when the Geocoder failed or there is none. Points are
 * GCJ-02, like the map.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_FAILED = 1900;
    /** Metres per degree of latitude. */
    private static final double METRES_PER_DEGREE = 111320.0;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String query, String ctgr, String city) {
            this.query = query;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Context context;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PoiItem> items = search();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (items != null) {
                            listener.onPoiSearched(new PoiResult(query, items), CODE_SUCCESS);
                        } else {
                            listener.onPoiSearched(null, CODE_FAILED);
                        }
                    }
                });
            }
        }, "PoiSearch").start();
    }

    /** One page of places found, or null when the Geocoder can't be asked. */
    private ArrayList<PoiItem> search() {
        if (query == null || query.query == null || query.query.length() == 0 || !Geocoder.isPresent()) {
            return null;
        }
        int pageSize = Math.max(1, query.pageSize);
        int first = Math.max(0, query.pageNum) * pageSize;
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        final LatLng center = bound != null && bound.center != null
                ? new LatLng(bound.center.getLatitude(), bound.center.getLongitude()) : null;
        List<Address> found;
        try {
            if (center != null) {
                double dLat = bound.radiusInMeters / METRES_PER_DEGREE;
                double dLng = bound.radiusInMeters / (METRES_PER_DEGREE * Math.max(0.01, Math.cos(Math.toRadians(center.latitude))));
                found = geocoder.getFromLocationName(query.query, first + pageSize,
                        center.latitude - dLat, center.longitude - dLng, center.latitude + dLat, center.longitude + dLng);
            } else {
                found = geocoder.getFromLocationName(query.query, first + pageSize);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        ArrayList<PoiItem> items = new ArrayList<>();
        if (found == null) {
            return items;
        }
        List<PoiItem> all = new ArrayList<>();
        for (Address address : found) {
            if (!address.hasLatitude() || !address.hasLongitude()) {
                continue;
            }
            LatLng point = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(address.getLatitude(), address.getLongitude())).convert();
            if (center == null || AMapUtils.calculateLineDistance(center, point) <= bound.radiusInMeters) {
                all.add(toPoiItem(address, point));
            }
        }
        if (center != null && bound.distanceSort) {
            Collections.sort(all, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Float.compare(distance(center, a.getLatLonPoint()), distance(center, b.getLatLonPoint()));
                }
            });
        }
        for (int i = first; i < all.size() && i < first + pageSize; i++) {
            items.add(all.get(i));
        }
        return items;
    }

    private static float distance(LatLng center, LatLonPoint point) {
        return AMapUtils.calculateLineDistance(center, new LatLng(point.getLatitude(), point.getLongitude()));
    }

    private PoiItem toPoiItem(Address address, LatLng point) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        String title = address.getFeatureName();
        if (title == null || title.length() == 0) {
            title = line != null ? line : query.query;
        }
        String snippet = "";
        if (address.getThoroughfare() != null) {
            snippet = address.getThoroughfare();
            if (address.getSubThoroughfare() != null) {
                snippet += address.getSubThoroughfare();
            }
        } else if (line != null) {
            snippet = line;
        }
        PoiItem item = new PoiItem(new LatLonPoint(point.latitude, point.longitude), title, snippet);
        item.setAdName(address.getSubLocality() != null ? address.getSubLocality() : "");
        return item;
    }
}
