/*
 * Shows the distance between two points on a map. initData reads both points from the Intent, and
 * onCreate draws the route once, after the base class has set up the views. mAMap is taken from
 * the map view only when both points are present. Every lifecycle callback after onCreate passes
 * straight on to the MapView, which needs these calls to run and release its map.
 */
package com.bradavan.mstirling.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.bradavan.smartshoe.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Navigation from the phone (StartPoint) to the device (EndPoint), both LatLonPoint extras in map
 * coordinates. The map shows a marker at each end and a straight line between them, framed to
 * show both, and the straight-line distance as text.
 */
public class MapNaviActivity extends SupperActivity implements View.OnClickListener {

    /**
     * Intent extra keys. The caller puts a LatLonPoint parcelable under each of them.
     */
    public static final String StartPoint = "start_point";
    public static final String EndPoint = "end_point";

    protected TextView mTvBack;
    protected TextView mTvDistance;
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Null when the Intent lacks the extra. showRoute then draws nothing.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map needs its onCreate before getMap, so the route is drawn after the base class
        // has run initView, initListener and initData.
        mMapView.onCreate(savedInstanceState);
        showRoute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_navi;
    }

    @Override
    protected void initView() {
        mTvBack = (TextView) findViewById(R.id.tv_map_navi_back);
        mTvDistance = (TextView) findViewById(R.id.tv_map_navi_distance);
        mMapView = (MapView) findViewById(R.id.map_navi);
    }

    @Override
    protected void initListener() {
        mTvBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mStartPoint = getIntent().getParcelableExtra(StartPoint);
        mEndPoint = getIntent().getParcelableExtra(EndPoint);
    }

    private void showRoute() {
        // If either point is missing, only the message is shown, the map stays empty and mAMap
        // stays null.
        if (mStartPoint == null || mEndPoint == null) {
            mTvDistance.setText(getStr(R.string.map_navi_no_point));
            return;
        }
        LatLng start = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
        LatLng end = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());

        mAMap = mMapView.getMap();
        mAMap.addMarker(new MarkerOptions().position(start).title(getStr(R.string.map_navi_start)));
        mAMap.addMarker(new MarkerOptions().position(end).title(getStr(R.string.map_navi_end)));
        List<LatLng> line = new ArrayList<>();
        line.add(start);
        line.add(end);
        // The line is a straight segment from start to end, 10 wide, not a road route.
        mAMap.addPolyline(new PolylineOptions().addAll(line).width(10).color(Color.parseColor("#47D5F1")));

        LatLngBounds.Builder latlngBuilder = new LatLngBounds.Builder();
        latlngBuilder.include(start);
        latlngBuilder.include(end);
        // The bounds cover exactly the two points, and 50 is the padding around them, so neither
        // marker sits on the screen edge.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBuilder.build(), 50));

        // Under a kilometre in whole metres, e.g. "直线距离：850米"; otherwise "直线距离：2.4公里".
        float distance = AMapUtils.calculateLineDistance(start, end);
        // calculateLineDistance returns metres as a float. Because Math.round gives an int, a
        // distance of 999.6 still takes this branch and shows 1000 metres rather than kilometres.
        if (distance < 1000) {
            mTvDistance.setText(getString(R.string.map_navi_distance_m, Math.round(distance)));
        } else {
            // The float kilometre value is passed as is, so the string resource decides how many
            // decimals appear.
            mTvDistance.setText(getString(R.string.map_navi_distance_km, distance / 1000));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_map_navi_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView resumes and pauses with the activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the map's own state into the same Bundle that onCreate later hands back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map when the activity is destroyed.
        mMapView.onDestroy();
    }
}
