/*
 * Shows one device's recorded track on an AMap map for a chosen day and time range, and can replay
 * it by moving an avatar marker along the points. At startup, onCreate sets the range to today
 * from 00:00 until now and sends a request through proformDetailsData. It also loads the avatar
 * bitmap on a separate thread. The reply reaches detailsResult, which filters the points in
 * checkAllTrack, converts them to GCJ-02, draws the line and marker, and starts a reverse-geocode
 * whose callback fills the info window. The play button runs a TraceRePlay on mThreadPool through
 * startMove and rePlayTrace. Shared state that ties the callbacks together: positon indexes both
 * dataBeen and latLngs, and every request and displayed time is shifted by getGMTUnixTime.
 */
package com.bradavan.mstirling.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.GlideCircleTransform;
import com.bradavan.mstirling.recordpath.tracereplay.TraceRePlay;
import com.bradavan.mstirling.result.NewPosition;
import com.bradavan.mstirling.result.TrackDetail;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.AMapUtil;
import com.bradavan.mstirling.utils.Converter;
import com.bradavan.mstirling.utils.DateUtils;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.mstirling.view.VerticalColorSeekBar;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

/**
 * Implements every map, seek bar, slider, marker, geocode and info-window callback itself, so all
 * of these listeners report back to this one instance and share its fields.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener,
        SeekBar.OnSeekBarChangeListener, VerticalColorSeekBar.OnStateChangeListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener,
        AMap.InfoWindowAdapter {

    /**
     * Message code that onMapLoaded sends to handler, which then moves the camera to pPos.
     */
    private static final int AMAP_LOADED = 2;
    /**
     * Playback step intervals in milliseconds. A smaller value moves the marker faster, so 100 is
     * fast, 200 is middle and 500 is slow.
     */
    private static final int TV_FAST = 100;
    private static final int TV_CENTER = 200;
    private static final int TV_SLOW = 500;

    protected ImageView ivHistoryBack; //返回图标
    protected ImageView tvHistoryPlay; //播放图标
    protected TextView tvHistoryDetails; //更多详情
    protected TextView tvHistoryDate; //日期
    protected TextView tvHistoryStartTime; //开始时间
    protected TextView tvHistoryEndTime; //结束时间
    protected TextView tvHistoryQuery; //查询
    protected MapView mMapView; //地图容器
    private SeekBar sbHistory; //轨迹回放调节条

    private User user;//根据serial_no获取的对象
    private String serial_no;//这个组件的所有人的serial_no
    private String yearMonthDay;
    private String startTime;
    private String endTime;
    /**
     * Set to 1 for the start-time picker and 2 for the end-time picker; showStartTimeDialog treats
     * any value other than 1 as the end time.
     */
    private int timePickerTarget = 0;
    private String babyLocation;
    /**
     * Rebuilt by checkAllTrack for each reply. latLngs is derived from it in the same order, so
     * one positon value selects matching entries in both lists.
     */
    private List<TrackDetail.DataBean> dataBeen = new ArrayList<>(); //滤波后的数据
    private List<TrackDetail.DataBean> originDataBean = null;  //原始数据
    /**
     * After initData, index 0 holds today's date as "yyyy.MM.dd" and index 1 the current time as
     * "HH:mm".
     */
    private String[] nowDateAndTime;
    private TraceRePlay mRePlay; //轨迹回放对象
    /**
     * GCJ-02 coordinates built one per dataBeen entry in detailsResult; the line, the camera
     * bounds and the replay all use this list.
     */
    private List<LatLng> latLngs; //所有的点集合
    public final double MAX_WALK_SPEED = 1.6; // 步行最大速度（米/秒）
    public final double MAX_RIDE_SPEED = 3.0; // 骑行最大速度（米/秒）
    public final double MIN_TRAIN_SPEED = 50.0; //列车最小速度（米/秒）
    public final double MIN_PLANE_SPEED = 80.0; //飞机最小速度（米/秒）
    private ExecutorService mThreadPool; //线程池
    /**
     * Refers to the same list object as latLngs once initOriginalTrajectory has run. While null,
     * no track has loaded, and the seek bar handlers do nothing.
     */
    private List<LatLng> mOriginLatLngList; // 显示原始轨迹时用到的点
    private Polyline mRoutePolyline; // 轨迹回放所画的线
    private Polyline mOriginPolyline; // 原始轨迹对应的线
    /**
     * Flipped by startMove. After a press it is true if replay was just started and false if it
     * was just paused. onClick uses a true value to pause a running replay before opening a picker
     * or the details screen.
     */
    private boolean mOriginChecked = true; // 记录当前是否选择显示原始轨迹
    private Marker mOriginRoleMarker = null; // 原始轨迹回放时的角色
    private GeocodeSearch geocoderSearch; //地址解析对象
    /**
     * Seek bar progress during replay: it grows by seekBarStep for each point reached and is
     * capped at 150.
     */
    private int seekBarCount = 0;//计数
    /**
     * Interval handed to a new TraceRePlay; it starts at 1000 ms until the vertical slider is
     * released.
     */
    private int replayIntervalMillis = 1000;//快慢
    /**
     * Index into dataBeen and latLngs of the point the marker represents. It is set to the last
     * point after loading and at the end of a replay, and it is read by the geocode callback and
     * the info window.
     */
    private int positon = 0;//记录点位
    private AMap mAMap; //高德地图
    private Bitmap bitmap = null; //头像bitmap
    private Bitmap bottomBitmap; //底部marker bitmap
    private Bitmap bitmapTemp; //底部+头像拼接后bitmap
    private String day_hist = null, month_hist = null, year_hist = null;
    private String startHour = null, startMinute = null, endHour = null, endMinute = null;
    /**
     * Cleared while replay runs, so a marker click does not start a reverse-geocode; set again
     * when replay pauses or finishes.
     */
    private boolean markerFlag = true; //点击标记时是否查询地址，默认开启
    private Toast toast; //弹出toast
    private View infoWindow; //mark弹窗
    /**
     * Allows exactly one plain 2-second retry in drawTrackAndMarker before the default avatar is
     * used.
     */
    private boolean avatarRetryPending = true;
    /**
     * Integer percent of the bar per point, computed as (int)(100 / point count). For example, 40
     * points give 2 (from 2.5), and more than 100 points give 0, so the bar then stays at 0.
     */
    private int seekBarStep; //回放时进度条的累加值
    /**
     * Last known position, parsed from the "position" extra or the saved "cur_pos" preference; the
     * camera moves to it once the map has loaded.
     */
    NewPosition pPos = null;
    private String time;
    private VerticalColorSeekBar vpbSpeed;
    private Thread thread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        mMapView = (MapView) findViewById(R.id.map_history);
        // Must run before init(), because init calls getMap on this view.
        mMapView.onCreate(savedInstanceState);
        serial_no = PreferencesUtil.getString(this, "serial_no", "");
        // Views are looked up before listeners are attached and before initData writes their
        // texts, so the order of these calls matters.
        init();
        initView();
        initListener();
        // Starts the first network request, using the serial_no read above.
        initData();
        initVertical();


        // Read here on the main thread; the avatar thread below and setInfoWindowData both use
        // this object.
        user = User.getUserById(serial_no);
        // Glide's get() blocks until the image is ready, so the avatar loads off the main thread.
        // On failure bitmap stays null, and drawTrackAndMarker then retries or uses the default avatar.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bottomBitmap =
                            BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon_location_baby);
                    if (TextUtils.isEmpty(user.image)) {
                        bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.avatar3x);
                    } else {
                        bitmap = Glide.with(App.getInstance().getApplicationContext())
                                .load(user.image).asBitmap()
                                .centerCrop()
                                .transform(new GlideCircleTransform(getApplicationContext()))
                                .into(80, 80).get();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();

    }

    /**
     * Puts the knob in the middle band (50). replayIntervalMillis keeps its 1000 ms value until
     * the slider is first released.
     */
    private void initVertical() {
        vpbSpeed = (VerticalColorSeekBar) findViewById(R.id.vpb_brightness);
        vpbSpeed.setOnStateChangeListener(this);
        vpbSpeed.setProgress(50);
    }

    /**
     * Left empty: only the release of the slider, in onStopTrackingTouch, changes the speed.
     */
    @Override
    public void OnStateChangeListener(View v, float progress) {

    }

    /**
     * Snaps the vertical slider to 0, 50 or 100 and sets the step interval to 500, 200 or 100 ms.
     * A progress below 0 counts as 0, the bottom of the slow band.
     */
    @Override
    public void onStopTrackingTouch(View v, float progress) {

        switch (v.getId()) {
            case R.id.vpb_brightness:
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                // For example, a release at 40 falls in the middle band: the knob snaps to 50 and
                // both the static TraceRePlay interval and replayIntervalMillis become 200 ms.
                if (progress >= 0 && progress <= 33) {
                    vpbSpeed.setProgress(0);
                    TraceRePlay.mIntervalMillisecond = TV_SLOW;
                    replayIntervalMillis = TV_SLOW;
                } else if (progress > 33 && progress <= 66) {
                    vpbSpeed.setProgress(50);
                    TraceRePlay.mIntervalMillisecond = TV_CENTER;
                    replayIntervalMillis = TV_CENTER;
                } else if (progress > 66 && progress <= 100) {
                    vpbSpeed.setProgress(100);
                    TraceRePlay.mIntervalMillisecond = TV_FAST;
                    replayIntervalMillis = TV_FAST;
                }
                break;
        }
    }

    public void initData() {

        // Sized from the core count; for example, 4 cores give 4 * 2 + 3 = 11 threads. Replay
        // tasks are submitted to this pool.
        int threadPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 3;
        mThreadPool = Executors.newFixedThreadPool(threadPoolSize); //设定线程池大小

        //获取系统当前时间
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();
        long nowTime = now.getTime();
        // The pattern uses "/" only as a separator, so the split yields exactly the date part and
        // the time part.
        nowDateAndTime = DateUtils.getFormatdate("yyyy.MM.dd/HH:mm", nowTime).split("/");
        tvHistoryDate.setText(nowDateAndTime[0]);
        tvHistoryEndTime.setText(nowDateAndTime[1]);

        // Moves the same Calendar back to midnight of today to build the default start time.
        // Milliseconds are left as they were, but the division by 1000 below drops them.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        Date time = c.getTime(); //设定时间为00:00
        long morning = time.getTime();//将date日期类型转换为unix
        String formatdate2 = DateUtils.getFormatdate("HH:mm", morning);
        tvHistoryStartTime.setText(formatdate2);

        yearMonthDay = nowDateAndTime[0];
        startTime = formatdate2;
        endTime = nowDateAndTime[1];
        // Splits the default strings into the year, month, day, hour and minute fields that the
        // pickers and queryhDetailed read.
        setYearMonthDay();
        setStartTime();
        setEndTime();

        // Both ends get the same shift, rawOffset minus 8 hours. A device at UTC+8 adds 0, while
        // one at UTC+0 subtracts 28,800,000 ms, which is 8 hours.
        morning = morning + getGMTUnixTime();
        nowTime = nowTime + getGMTUnixTime();

        // The service takes seconds as strings, so the milliseconds are divided by 1000 first.
        proformDetailsData(String.valueOf(morning / 1000), String.valueOf(nowTime / 1000));

        String strPos = getIntent().getStringExtra("position");
        // The intent extra takes priority; if it is null or empty, the value saved under "cur_pos"
        // is used.
        if (strPos == null || strPos.length() == 0) {
            strPos = PreferencesUtil.getString(this, "cur_pos", "");
        }
        if (strPos != null && strPos.length() > 0) {
            Gson gson = new Gson();
            NewPosition p;
            // Any JSON parse error is swallowed and pPos stays null, so the camera simply stays
            // where it is when the map loads.
            try {
                p = gson.fromJson(strPos, NewPosition.class);
                if (p != null) {
                    pPos = p;
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Splits "HH:mm" at the first colon, so "09:05" gives "09" and "05". A string without a colon
     * would make substring throw.
     */
    private void setEndTime() {
        int end = endTime.indexOf(":");
        endHour = endTime.substring(0, end);
        endMinute = endTime.substring(end + 1);
    }

    private void setStartTime() {
        int start = startTime.indexOf(":");
        startHour = startTime.substring(0, start);
        startMinute = startTime.substring(start + 1);
    }

    /**
     * Splits "yyyy.MM.dd" at its two dots into three strings. Leading zeros are kept here, and
     * Integer.parseInt removes them later.
     */
    private void setYearMonthDay() {
        int firstDotIndex = yearMonthDay.indexOf(".");
        year_hist = yearMonthDay.substring(0, firstDotIndex);
        String remain = yearMonthDay.substring(firstDotIndex + 1, yearMonthDay.length());
        firstDotIndex = remain.indexOf(".");
        month_hist = remain.substring(0, firstDotIndex);
        remain = remain.substring(firstDotIndex + 1, remain.length());
        day_hist = remain;

    }

    /**
     * Gets the map only once, and attaches the load listener only on that first call. It needs
     * mMapView.onCreate to have run already.
     */
    private void init() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setOnMapLoadedListener(this);
        }

        mAMap.setOnMarkerClickListener(this); //点击节点回调
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.setInfoWindowAdapter(this); //设置自定义信息窗口


    }

    /**
     * stime and etime are Unix seconds as strings. A successful reply goes to detailsResult; an
     * error only shows a toast and leaves the map as it was.
     */
    private void proformDetailsData(String stime, String etime) {
        RollerSkatesService.getTrackDetail(ParamsHelper.getDeviceTrackDetail(serial_no, stime, etime), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                TrackDetail trackDetail = (TrackDetail) result.getOb();

                detailsResult(trackDetail);
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.net_error));
            }
        });
    }

    /**
     * Haversine distance in metres on a sphere with radius 6378137. For example, two points 0.001
     * degrees of latitude apart give 2 * 6378137 * asin(sin(0.0000087)), which is about 111 m.
     */
    double DistanceAtMetre(double longitude1, double latitude1, double longitude2, double latitude2) {
        double dEarthRadius = 6378137;
        double bv = Math.PI * latitude2 / 180;
        double a = Math.PI * latitude1 / 180 - Math.PI * latitude2 / 180;
        double b = Math.PI * longitude1 / 180 - Math.PI * longitude2 / 180;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        return 2 * dEarthRadius * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(Math.PI * latitude1 / 180) * Math.cos(bv) * sb2 * sb2));
    }

    /**
     * Copies each raw point into dataBeen, replacing the coordinates of points that are too close.
     * The first two points are copied unchanged. A later point that fails to parse is dropped by
     * the outer catch, so the output can be shorter than the input.
     */
    void checkAllTrack(TrackDetail trackDetail) {
        dataBeen.clear();
        if (trackDetail != null) {
            long t2;
            long last_time = 0;
            double distance;
            double speed;
            double lng2, lat2;
            List<TrackDetail.DataBean> rawPoints = trackDetail.getData();
            if (rawPoints != null) {
                int index = -1;
                for (int i = 0; i < rawPoints.size(); i++) {
                    // index starts at -1, so this branch handles i = 0 and i = 1. By i = 2, index
                    // is 1 and dataBeen.get(index - 1) is valid.
                    if (index <= 0) {
                        TrackDetail.DataBean d = new TrackDetail.DataBean();
                        d.setLongitude(rawPoints.get(i).getLongitude());
                        d.setLatitude(rawPoints.get(i).getLatitude());
                        d.setCtime(rawPoints.get(i).getCtime());
                        d.setLocation_type(rawPoints.get(i).getLocation_type());
                        last_time = 0;
                        try {
                            // A timestamp that cannot be parsed leaves last_time at 0 for the
                            // first speed computation.
                            last_time = Long.parseLong(rawPoints.get(i).getCtime());
                        } catch (Exception XE) {

                        }
                        dataBeen.add(d);
                        index++;
                    } else {
                        try {

                            lng2 = Double.parseDouble(rawPoints.get(i).getLongitude());
                            lat2 = Double.parseDouble(rawPoints.get(i).getLatitude());
                            double last_lng = Double.parseDouble(dataBeen.get(index -1).getLongitude());
                            double last_lat = Double.parseDouble(dataBeen.get(index -1).getLatitude());

                            // Point i is measured against the dataBeen entry at index - 1. index
                            // moves forward only when a point is far enough away, so that
                            // reference entry can stay the same for several raw points.
                            distance = DistanceAtMetre(lng2, lat2, last_lng, last_lat);

                            // GPS (type 1) counts as near below 30 m; any other type counts as
                            // near up to 60 m. For example, a type-2 point 45 m away is near,
                            // while a type-1 point 45 m away is kept as is.
                            if ((rawPoints.get(i).getLocation_type() == 1 && distance < 30) || (rawPoints.get(i).getLocation_type() != 1 && distance <= 60)) {
                                // 距离过近，沿用index处的坐标，index不前进
                                TrackDetail.DataBean d = new TrackDetail.DataBean();
                                d.setLongitude(rawPoints.get(index).getLongitude());
                                d.setLatitude(rawPoints.get(index).getLatitude());
                                d.setCtime(rawPoints.get(i).getCtime());
                                d.setLocation_type(rawPoints.get(i).getLocation_type());
                                try {
                                    t2 = Long.parseLong(rawPoints.get(i).getCtime());

                                    if (t2 > 0) {
                                        // Speed is metres per ctime unit since the last parsed
                                        // timestamp. The division is in double, so equal
                                        // timestamps give Infinity or NaN instead of an exception.
                                        speed = distance / (t2 - last_time);
                                        d.setSpeed(speed);
                                        last_time = t2;

                                    }

                                } catch (Exception XE) {

                                }
                                dataBeen.add(d);
                            } else {
                                TrackDetail.DataBean d = new TrackDetail.DataBean();
                                d.setLongitude(rawPoints.get(i).getLongitude());
                                d.setLatitude(rawPoints.get(i).getLatitude());
                                d.setCtime(rawPoints.get(i).getCtime());
                                d.setLocation_type(rawPoints.get(i).getLocation_type());
                                try {
                                    t2 = Long.parseLong(rawPoints.get(i).getCtime());

                                    if (t2 > 0) {
                                        speed = distance / (t2 - last_time);
                                        d.setSpeed(speed);
                                        last_time = t2;

                                    }

                                } catch (Exception XE) {

                                }
                                dataBeen.add(d);
                                index++;
                            }

                        } catch (Exception XE) {

                        }
                    }
                }

            }

        }
    }

    /**
     * errcode is compared as the string "200"; any other code shows errmsg and clears the map.
     */
    private void detailsResult(TrackDetail trackDetail) {
        if (trackDetail.errcode
                .equals("200")) {
            originDataBean = trackDetail.getData();
            checkAllTrack(trackDetail);
            if (dataBeen == null || dataBeen.size() == 0) { //如果为空，隐藏回放组件
                // With no points, the replay controls are disabled and the camera centres at zoom
                // 15 on the coordinates stored on the selected User.
                mAMap.clear();
                showToast(getStr(R.string.no_data));
                vpbSpeed.setDragEnabled(false);
                tvHistoryDetails.setEnabled(false);
                sbHistory.setEnabled(false);
                serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
                User user = User.getUserById(serial_no);//获取当前所选组件的信息
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(user.latitude), Double.valueOf(user.longitude)), 15));
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            } else {  //不为空做运算，然后给地图
                vpbSpeed.setDragEnabled(true);
                tvHistoryDetails.setEnabled(true);
                sbHistory.setEnabled(true);
                // The marker starts at the last point, so positon begins at the last index.
                positon = dataBeen.size() - 1;
                latLngs = new ArrayList();

                for (TrackDetail.DataBean allLocation : dataBeen) {
                    // The converter takes latitude first and returns x as longitude and y as
                    // latitude, which is why LatLng is built as (y, x).
                    Converter.Point2D pt = Converter.toGCJ02Point(Double.valueOf(allLocation.getLatitude()), Double.valueOf(allLocation.getLongitude()));
                    LatLng latLng = new LatLng(pt.getY(), pt.getX());
                    latLngs.add(latLng);
                }

                LatLng endLatLng = latLngs.get(latLngs.size() - 1); //集合的最后一个点
                String time = dataBeen.get(dataBeen.size() - 1).getCtime();
                // Reverses the query shift: seconds become milliseconds, getGMTUnixTime is
                // subtracted, and the result is turned back into seconds. On a UTC+0 device the
                // offset is -8 h, so 28,800 s are added.
                long ctime = Long.parseLong(time);
                ctime = ctime * 1000;
                time = String.valueOf((ctime - getGMTUnixTime()) / 1000);
                // The reverse-geocode result arrives later, in onRegeocodeSearched. The marker
                // built just below may still show the previous babyLocation, or null.
                getAddress(new LatLonPoint(endLatLng.latitude, endLatLng.longitude));

                drawTrack();
                drawTrackAndMarker(endLatLng, time);

                // If the avatar is not ready, the marker is created only on a later retry. In that
                // case this finds no marker to move or show, and only the play button is made
                // clickable.
                initOriginalTrajectory();
            }

        } else {
            mAMap.clear();
            showToast(trackDetail.errmsg);
            tvHistoryDetails.setEnabled(false);
        }
    }

    /**
     * Does nothing; all drawing is done in drawTrackAndMarker.
     */
    void drawTrack() {

    }


    /**
     * clear() removes the previous line and marker, so every call redraws the whole track and
     * creates a new marker in mOriginRoleMarker.
     */
    private void drawTrackAndMarker(final LatLng endLatLng, final String uTime) {
        mAMap.clear();
        showAllPoints();  //将所有点全部显示到屏幕。
        //原始轨迹绘制
        mOriginPolyline = mAMap.addPolyline(new PolylineOptions().addAll(latLngs).width(10).color(Color.parseColor("#47D5F1")));
        if (bitmap != null) {
            // Builds the marker icon: the pin is scaled to 96x115 and the avatar to 90x90, and the
            // avatar is drawn at (3,3) so it sits inside the top of the pin with a 3 px margin.
            Bitmap bottomScaledBitmap = Bitmap.createScaledBitmap(bottomBitmap, 96, 115, true);
            bitmapTemp = Bitmap.createBitmap(bottomScaledBitmap.getWidth(), bottomScaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapTemp);
            canvas.drawBitmap(bottomScaledBitmap, 0, 0, null);
            Bitmap scaledAvatar = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
            canvas.drawBitmap(scaledAvatar, 3, 3, null);
            MarkerOptions childOption = new MarkerOptions().position(endLatLng)
                    .title(getStr(R.string.time) + ": " + AMapUtil.convertToTime(Long.valueOf(uTime)))
                    .snippet(getStr(R.string.position) + ": " + babyLocation).icon(BitmapDescriptorFactory.fromBitmap(bitmapTemp));
            mOriginRoleMarker = mAMap.addMarker(childOption);
            mOriginRoleMarker.showInfoWindow();
            // Posted with this activity as the token, so onDestroy can remove it. The one-second
            // delay lets the shown info window exist before its fields are filled.
            App.getHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    setInfoWindowData(uTime, babyLocation);
                }
            }, this, SystemClock.uptimeMillis() + 1000);

        } else {
            // 头像尚未加载完成，稍后重试，第二次仍未加载则使用默认头像
            App.getHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    // Each call with a null bitmap schedules one retry after 2 s. The first retry
                    // only redraws; after that, the default avatar is decoded so the next redraw
                    // succeeds.
                    if (avatarRetryPending) {
                        avatarRetryPending = false;
                        drawTrackAndMarker(endLatLng, uTime);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.avatar3x);
                        drawTrackAndMarker(endLatLng, uTime);
                    }
                }
            }, this, SystemClock.uptimeMillis() + 2000);
        }

    }

    /**
     * 接受activity回传返回的值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only RESULT_OK with data is handled. The extra has the form "<seconds>=<index>", so
            // "3600=12" gives seconds "3600" and positon 12.
            switch (resultCode) {
                case RESULT_OK:
                    // Discards any replay, so the next play starts again from the first point.
                    stopAll(); //完全停止
                    String timeAndIndex = data.getStringExtra("data");
                    int separator = timeAndIndex.indexOf("=");
                    final String seconds = timeAndIndex.substring(0, separator);
                    positon = Integer.parseInt(timeAndIndex.substring(separator + 1));
                    // An index past the end of latLngs is reset to 0.
                    if (positon >= latLngs.size()) {
                        positon = 0;
                    }
                    if (latLngs.size() > 0) {
                        final LatLng latLng = latLngs.get(positon);
                        getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                        // Waits one second before redrawing so the geocode started just above can
                        // update babyLocation first.
                        App.getHandler().postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                drawTrackAndMarker(latLng, seconds);
                            }
                        }, this, SystemClock.uptimeMillis() + 1000);

                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.iv_history_back:
                finish();
                break;
            case R.id.tv_history_details:
                Intent intent = new Intent(this, HistoryDetailedActivity.class);
                bundle = new Bundle();
                // The details screen receives the filtered points, so the index it returns is one
                // into dataBeen and latLngs.
                bundle.putSerializable("electronic", (Serializable) dataBeen);
                intent.putExtras(bundle);

                this.startActivityForResult(intent, 0);
                // The same pattern appears for the details screen, the date picker and both time
                // pickers: a running replay is paused through startMove before the other screen or
                // dialog takes over.
                if(mOriginChecked) {
                    if(mRePlay != null) {
                        startMove();
                    }
                }
                break;
            case R.id.tv_history_date:
                showDateDialog();
                if(mOriginChecked) {
                    if(mRePlay != null) {
                        startMove();
                    }
                }
                break;
            case R.id.tv_history_start_time:
                timePickerTarget = 1;
                showStartTimeDialog();
                if(mOriginChecked) {
                    if(mRePlay != null) {
                        startMove();
                    }
                }
                break;
            case R.id.tv_history_end_time:
                timePickerTarget = 2;
                showStartTimeDialog();
                if(mOriginChecked) {
                    if(mRePlay != null) {
                        startMove();
                    }
                }
                break;

            case R.id.tv_history_query: //查询，要逻辑判断，然后将三个参数传递给后台，并做逻辑处理回来
                // The query is sent first; stopAll then resets any replay, so the new track starts
                // from a clean replay state.
                queryhDetailed();
                stopAll();
                break;
            case R.id.tv_history_play: //回放
                startMove();
                break;
        }
    }

    /**
     * currentIndex is reset before stopping and the object is dropped, so a later play builds a
     * new TraceRePlay. The seek bar is re-enabled because replay disables it.
     */
    private void stopAll() {

        if (mRePlay != null) {
            mRePlay.currentIndex = 0;
            mRePlay.stopTrace();
            mRePlay = null;
        }
        seekBarCount = 0;
        sbHistory.setProgress(0);
        sbHistory.setEnabled(true);

        tvHistoryPlay.setBackgroundResource(R.drawable.selector_history_play_tv); //恢复为播放图标
    }

    private void queryhDetailed() {
        // Only the time of day is checked, because both ends fall on the same date. For example,
        // 09:00 to 08:30 is rejected, while equal times pass and request an empty range.
        if (Integer.parseInt(endHour) < Integer.parseInt(startHour)) {
            showToast(getStr(R.string.end_hou_not_start_hour));
        } else if (Integer.parseInt(endHour) == Integer.parseInt(startHour) && Integer.parseInt(endMinute) < Integer.parseInt(startMinute)) {
            showToast(getStr(R.string.minute_no_beginning_minute));
        } else {
            Calendar c = Calendar.getInstance(); //获取系统当前时间

            if (year_hist != null && month_hist != null && day_hist != null) {
                // Calendar months are 0-based, so the picked month "03" becomes 2.
                c.set(Calendar.YEAR, Integer.parseInt(year_hist));
                c.set(Calendar.MONTH, Integer.parseInt(month_hist) - 1);
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day_hist));
            }

            if (startHour != null && startMinute != null) {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHour));
                c.set(Calendar.MINUTE, Integer.parseInt(startMinute));
            }

            c.set(Calendar.SECOND, 0);
            Date time = c.getTime(); //设定时间
            long stime = time.getTime();//将date日期类型转换为unix

            // The same Calendar is reused, so the end time keeps the picked date and the zeroed
            // seconds.
            if (endHour != null && endMinute != null) {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                c.set(Calendar.MINUTE, Integer.parseInt(endMinute));
            }

            Date time1 = c.getTime();
            long etime = time1.getTime();//将date日期类型转换为unix

            stime = stime + getGMTUnixTime();
            etime = etime + getGMTUnixTime();

            proformDetailsData(String.valueOf(stime / 1000), String.valueOf(etime / 1000));
        }
    }

    /**
     * Milliseconds by which the default zone's raw offset differs from UTC+8; daylight saving is
     * not part of getRawOffset. For example, UTC+9 gives +3,600,000.
     */
    public long getGMTUnixTime() {
        return TimeZone.getDefault().getRawOffset() - 8 * 3600 * 1000;

    }

    /**
     * Shared by both time fields. timePickerTarget selects which pair prefills the picker and
     * which pair receives the pick, and a pick only updates the fields; no query is sent until
     * Query is pressed.
     */
    private void showStartTimeDialog() { //开始时间，结束时间公用

        TimePicker picker = new TimePicker(this, 0);
        picker.setRangeStart(0, 0);//00:00
        picker.setRangeEnd(23, 59);//23:59
        picker.setTopLineVisible(false);

        if (timePickerTarget == 1) {
            if (startHour != null && startMinute != null) {
                picker.setSelectedItem(Integer.parseInt(startHour), Integer.parseInt(startMinute));
            }
        } else {
            if (endHour != null && endMinute != null) {
                picker.setSelectedItem(Integer.parseInt(endHour), Integer.parseInt(endMinute));
            }
        }

        picker.setCancelText(R.string.cancel);
        picker.setSubmitText(R.string.determine);
        picker.setSubmitTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setCancelTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no), getResources().getColor(R.color.dazzle_colour_bg_off)); //前后景色
        picker.setLineColor(getResources().getColor(R.color.dazzle_colour_bg_no)); //分割线颜色
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                if (timePickerTarget == 1) {
                    startHour = hour;
                    startMinute = minute;
                    tvHistoryStartTime.setText(hour + ":" + minute);
                } else {
                    endHour = hour;
                    endMinute = minute;
                    tvHistoryEndTime.setText(hour + ":" + minute);
                }
            }
        });
        picker.show();
    }


    private void showDateDialog() {
        DatePicker picker = new DatePicker(this, 0);
        //可选范围截止到当天，已选过日期则默认选中所选日期，否则选中当天
        String[] arr = yearMonthDay.split("\\."); //当天日期
        picker.setRangeStart(1970, 1, 1);
        picker.setRangeEnd(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        if (year_hist != null && month_hist != null && day_hist != null) {
            picker.setSelectedItem(Integer.parseInt(year_hist), Integer.parseInt(month_hist), Integer.parseInt(day_hist));
        } else {
            picker.setSelectedItem(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        }

        picker.setCancelText(R.string.cancel);
        picker.setSubmitText(R.string.determine);
        picker.setSubmitTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setCancelTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no), getResources().getColor(R.color.dazzle_colour_bg_off)); //前后景色
        picker.setLineColor(getResources().getColor(R.color.dazzle_colour_bg_no)); //分割线颜色
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {

            @Override
            public void onDatePicked(String year, String month, String day) {
                year_hist = year;
                month_hist = month;
                day_hist = day;
                String yearMonthDay = year + "." + month + "." + day;
                tvHistoryDate.setText(yearMonthDay);
            }
        });
        picker.show();
    }

    /**
     * 10 is the search radius passed to AMap for the query; the answer arrives asynchronously in
     * onRegeocodeSearched.
     */
    public void getAddress(LatLonPoint latLonPoint) { //逆地理编码，结果在onRegeocodeSearched中返回
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Converts a WGS-84 GPS point to AMap's coordinate system. If coord() throws, the exception is
     * printed and convert() is still called.
     */
    private LatLng converGps(double lat, double lng) { //GPS坐标转换为高德坐标
        CoordinateConverter converter = new CoordinateConverter(this);
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng mpoint = new LatLng(lat, lng);
        try {
            converter.coord(mpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converter.convert();
    }

    /**
     * The first call builds a TraceRePlay with mStop set to true, so the toggle below turns it
     * into a running state. Each later call flips mStop and submits the same object to the pool
     * again, alternating between pause and resume.
     */
    private TraceRePlay rePlayTrace(List<LatLng> list, final Marker updateMarker) {
        if (mRePlay == null) {
            // mOriginLatLngList has as many points as the list being replayed, so this gives the
            // integer percentage step per point.
            seekBarStep = (int) (((float) 1 / mOriginLatLngList.size()) * 100);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 15));
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            mRePlay = new TraceRePlay(list, replayIntervalMillis, new TraceRePlay.TraceRePlayListener() {
                @Override
                public void onTraceUpdating(LatLng point, int index) {
                    if (updateMarker != null) {
                        positon = index;  //点位
                        updateMarker.hideInfoWindow();
                        mOriginRoleMarker.hideInfoWindow();
                        updateMarker.setClickable(false);
                        mOriginRoleMarker.setClickable(false);
                        updateMarker.setPosition(point);
                        // The bar moves forward once per point and stops at 150; it is disabled so
                        // the user cannot drag it while replay runs.
                        seekBarCount += seekBarStep;
                        if (seekBarCount >= 150) {
                            seekBarCount = 150;
                        }
                        sbHistory.setProgress(seekBarCount);
                        sbHistory.setEnabled(false);

                    }
                }

                @Override
                public void onTraceUpdateFinish() {

                    tvHistoryPlay.setBackgroundResource(R.drawable.selector_history_play_tv); //changeImage

                    sbHistory.setProgress(0);
                    seekBarCount = 0;
                    // Moves the marker index back to the last point, the same point as after
                    // loading, so later geocodes and the info window use a valid entry.
                    positon = latLngs.size() - 1;  //显示最后一个图标，如果没有显示图标那么会出错
                    markerFlag = true;
                    // stopAll drops mRePlay, so the next play starts a new replay from the first
                    // point.
                    stopAll();
                    updateMarker.setClickable(true); //changeImage
                    mOriginRoleMarker.setClickable(true);

                }

                @Override
                public void onTraceUpdatePause() {

                    tvHistoryPlay.setBackgroundResource(R.drawable.selector_history_play_tv); //changeImage

                    sbHistory.setProgress(0);
                    seekBarCount = 0;
                    // The same reset as at finish, except that mRePlay is kept, so the next toggle
                    // resumes it.
                    positon = latLngs.size() - 1;
                    markerFlag = true;
                    updateMarker.setClickable(true); //changeImage
                    mOriginRoleMarker.setClickable(true);
                }

                @Override
                public void onTraceUpdateResume() {
                    updateMarker.hideInfoWindow();
                    mOriginRoleMarker.hideInfoWindow();
                    updateMarker.setClickable(false);
                    mOriginRoleMarker.setClickable(false);
                }

                @Override
                public void onTraceStop(int index) {
                    // Both branches set positon to the point before index.
                    if (index >= latLngs.size() - 1) {
                        positon = index - 1;
                    } else {
                        positon = index - 1;
                    }
                    updateMarker.setClickable(true);  //changeImage
                    mOriginRoleMarker.setClickable(true);
                    // Looks up the address of the point just before where the replay stopped, so
                    // the info window shows that location.
                    LatLng latLng = latLngs.get(positon);
                    getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                }
            });
            mRePlay.mStop = true;
        }

        mRePlay.mStop = !mRePlay.mStop;
        mThreadPool.execute(mRePlay);
        return mRePlay;
    }

    private void initOriginalTrajectory() {
        // Shares the same list rather than copying it, so replay and bounds use identical points.
        mOriginLatLngList = latLngs;
        mOriginChecked = true;
        setOriginEnable(true);
        resetOriginRole();
    }

    private void startMove() {
        // Does nothing when there are no points. A missing marker means the avatar retry has not
        // finished, so the icon_load message is shown instead.
        if (dataBeen.size() != 0) {
            if (mOriginRoleMarker == null) {
                showToast(getStr(R.string.icon_load));
            } else {
                // Flips the state first. A running replay with an existing TraceRePlay is paused
                // here; every other case, including the first press, sets the state to true and
                // starts or resumes replay below.
                mOriginChecked = !mOriginChecked; //状态 默认为true
                if (!mOriginChecked && mRePlay != null) {  //状态改变，回放组件不为空，但点下状态为false，则为播放状态，提供让回放停下来
                    LatLng latLng = latLngs.get(positon);
                    getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                    mRePlay.stopTrace();  //回放组件stop
                    mOriginChecked = false;
                    markerFlag = true;

                    tvHistoryPlay.setBackgroundResource(R.drawable.selector_history_play_tv); //changeImage 中间暂停，停止替代播放
                } else {
                    mOriginChecked = true;
                    markerFlag = false;

                    tvHistoryPlay.setBackgroundResource(R.drawable.selector_history_play_pause_iv); //暂停图标替代播放图标
                }

                if (mOriginChecked) {
                    // showAllPoints runs after rePlayTrace, so its bounds replace the zoom-15
                    // camera that rePlayTrace sets on the first call.
                    mRePlay = rePlayTrace(mOriginLatLngList, mOriginRoleMarker);
                    showAllPoints();

                }
            }
        }
    }

    protected void initListener() {
        ivHistoryBack.setOnClickListener(this);
        tvHistoryDetails.setOnClickListener(this);
        tvHistoryDate.setOnClickListener(this);
        tvHistoryStartTime.setOnClickListener(this);
        tvHistoryEndTime.setOnClickListener(this);
        tvHistoryQuery.setOnClickListener(this);
        tvHistoryPlay.setOnClickListener(this);
        sbHistory.setOnSeekBarChangeListener(this);
    }

    protected void initView() {
        ivHistoryBack = (ImageView) findViewById(R.id.iv_history_back);
        tvHistoryDetails = (TextView) findViewById(R.id.tv_history_details);
        tvHistoryDate = (TextView) findViewById(R.id.tv_history_date);
        tvHistoryStartTime = (TextView) findViewById(R.id.tv_history_start_time);
        tvHistoryEndTime = (TextView) findViewById(R.id.tv_history_end_time);
        tvHistoryQuery = (TextView) findViewById(R.id.tv_history_query);
        tvHistoryPlay = (ImageView) findViewById(R.id.tv_history_play);
        sbHistory = (SeekBar) findViewById(R.id.sb_history);
    }

    @Override
    public void showToast(final String msg) { // can be called from any thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                }
                toast.setText(msg);
                toast.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mThreadPool != null) {
            // shutdownNow interrupts replay tasks still running on the pool.
            mThreadPool.shutdownNow();
        }

        // Removes the marker and info-window updates this screen queued (token this).
        App.getHandler().removeCallbacksAndMessages(this);
        thread = null;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AMAP_LOADED:
                    //地图加载完成后移动到传入的位置
                    if (pPos != null) {

                        // The stored latitude and longitude are strings and are parsed here; the
                        // camera then moves there at zoom 15.
                        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(pPos.getData().getLat()),
                                Double.valueOf(pPos.getData().getLon())), 15));
                        mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                    }
                    break;
            }
        }

    };

    private void showAllPoints() { //显示所有点
        // Skipped while finishing. Otherwise the camera fits every point with 5 px padding, which
        // needs latLngs to be filled.
        if (!HistoryActivity.this.isFinishing()) {
            LatLngBounds.Builder latlngBuilder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngs.size(); i++) {
                latlngBuilder.include(latLngs.get(i));
            }
            LatLngBounds bounds = latlngBuilder.build();

            if (mAMap != null) {
                mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
            }
        }
    }


    private void resetOriginRole() {
        if (mOriginLatLngList != null) {
            // Despite the variable name, this takes the last point, matching the marker position
            // after loading.
            LatLng startLatLng = mOriginLatLngList.get(mOriginLatLngList.size() - 1);
            if (mOriginRoleMarker != null) {
                mOriginRoleMarker.setPosition(startLatLng);
            }
        }
    }

    private void setOriginEnable(boolean enable) {
        // The play button is made clickable whatever enable is; the marker is shown only when it
        // exists and enable is true.
        tvHistoryPlay.setClickable(true); // changeImage
        if (mOriginRoleMarker != null && enable) {
            mOriginRoleMarker.setVisible(true);
        }
    }

    @Override
    public void onMapLoaded() {

        Message msg = handler.obtainMessage();
        msg.what = AMAP_LOADED;
        handler.sendMessage(msg);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { //改变时调用，拖动seekbar来调节速度，
        if (mOriginLatLngList != null && fromUser) { //回放开始后才能改变速度，且只能改变用户的控制
            // Splits the bar into thirds with integer arithmetic. With a max of 150, progress of
            // 100 or more is fast, 50 to 99 is middle and below 50 is slow. The speed changes only
            // while replay is running.
            if (progress >= seekBar.getMax() * 2 / 3) { //进度条的百分之66以上为0.1秒
                if (mRePlay != null && !mRePlay.mStop) {
                    mRePlay.changeSpeed(TV_FAST);
                }
            } else if (progress >= seekBar.getMax() / 3) { //进度条区域的百分之33到百分之66之间为0.2秒
                if (mRePlay != null && !mRePlay.mStop) {
                    mRePlay.changeSpeed(TV_CENTER);
                }
            } else { //进度条区域百分之33以下为0.5秒
                if (mRePlay != null && !mRePlay.mStop) {
                    mRePlay.changeSpeed(TV_SLOW);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mOriginLatLngList != null) { //轨迹数据加载后才有坐标点，否则不做处理
            // Refreshes the address for the current marker point when the user lets go of the bar.
            LatLng latLng = latLngs.get(positon);
            getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only the avatar marker reacts, and only while markerFlag is set. Returning false leaves
        // the map's default click handling in place.
        if (null != mAMap)
            if (marker.equals(mOriginRoleMarker)) {
                if (markerFlag) {
                    LatLng latLng = latLngs.get(positon);
                    getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                }
            }
        return false;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only result code 1000 is handled; any other code is ignored without a message.
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + getStr(R.string.nearby); //使用格式化地址
                babyLocation = addressName;
                // Uses the same seconds conversion as detailsResult, applied to the point at
                // positon, so the time matches the geocoded point.
                String time = dataBeen.get(positon).getCtime();
                long ctime = Long.parseLong(time);
                ctime = ctime * 1000;
                time = String.valueOf((ctime - getGMTUnixTime()) / 1000);
                final String strTime = time;
                App.getHandler().postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        setInfoWindowData(strTime, babyLocation);
                    }
                }, this, SystemClock.uptimeMillis() + 100);

            } else {
                Toast.makeText(this, getStr(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public String getStr(int id) {
        return getApplicationContext().getResources().getString(id);
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // A new view is inflated for each window shown. It is kept in infoWindow so that
        // setInfoWindowData fills the view currently on screen.
        infoWindow = View.inflate(this, R.layout.history_marker_infowindow, null);

        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Unused by the map, because getInfoWindow already returns the whole window.
        return null;
    }

    private void setInfoWindowData(String time, String babyLocation) {
        // dataBeen is never null here, so the else branch runs only when no window has been
        // inflated yet; it then inflates one and hides it.
        if (infoWindow != null && dataBeen != null) {
            TextView nickname = (TextView) infoWindow.findViewById(R.id.tv_marker_nickname);
            TextView markerTime = (TextView) infoWindow.findViewById(R.id.tv_marker_positioning_time);
            TextView mode = (TextView) infoWindow.findViewById(R.id.tv_marker_positioning_mode);
            TextView address = (TextView) infoWindow.findViewById(R.id.tv_marker_detailed_address);
            nickname.setText(user.nickname);
            markerTime.setText(AMapUtil.convertToTime(Long.valueOf(time)));
            // Location type 1 is labelled GPS and 2 is labelled Wifi; any other type shows the
            // R.string.jizhan text.
            if (dataBeen.get(positon).getLocation_type() == 1) {
                mode.setText("GPS");
            } else if (dataBeen.get(positon).getLocation_type() == 2) {
                mode.setText("Wifi");
            } else {
                mode.setText(getStr(R.string.jizhan));
            }
            address.setText(babyLocation);
            infoWindow.setVisibility(View.VISIBLE);
        } else {
            if (infoWindow == null) {
                infoWindow = View.inflate(this, R.layout.history_marker_infowindow, null);
            }
            if (infoWindow != null) {
                infoWindow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
