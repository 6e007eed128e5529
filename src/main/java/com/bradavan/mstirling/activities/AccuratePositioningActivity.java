/*
 * Shows a tracked device's latest position on an AMap map, next to the phone's own location, and
 * offers ways to navigate to it or share it. A cached position, taken from the launch intent or
 * from preferences, is drawn first. Live fixes then arrive through DeviceDaemonService's GPS
 * callback and are converted to map coordinates, reverse-geocoded, drawn as a custom avatar marker
 * and stored back under the same preference key. A main-thread handler timer replays the stored
 * position every few minutes, and a one-time weather lookup sets a short status text. Callbacks,
 * handler posts and the avatar-loading thread all share the activity's fields rather than passing
 * values to each other.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.GlideCircleTransform;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.NewPosition;
import com.bradavan.mstirling.result.Weather;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.AMapUtil;
import com.bradavan.mstirling.utils.MapUtil;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.mstirling.view.ProgressWheel;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import pub.devrel.easypermissions.EasyPermissions;

public class AccuratePositioningActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, EasyPermissions.PermissionCallbacks, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, DeviceDaemonService.GpsCallBack {
    /**
     * Last point that the reverse-geocode callback saw; a repeat of the same point skips redrawing
     * the marker, which stops the marker and geocode steps from calling each other without end.
     */
    private LatLonPoint mLast_EndPoint = null;
    private ImageView ivLocate;
    private ImageView ivNavigation;
    private ImageView iv_back;
    private ImageView ivWeather;
    private TextView tvWeather;
    private LatLng desLatLng;
    private boolean flag = false;
    private Bitmap bitmapTemp;
    private Bitmap bottomBitmap;

    private String time;

    /**
     * Lets setEndPointMarker wait one extra 300 ms round for the avatar thread before it falls
     * back to a bundled avatar image.
     */
    private boolean makerFlag = true;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final int CODE_ACCESS_FINE_LOCATION = 1;
    public static final int CODE_ACCESS_COARSE_LOCATION = 2;
    private Bitmap bitmap = null;
    boolean hasRegister = false;
    private ProgressWheel mProgress = null;
    boolean has_gotWeather = false;
    /**
     * The order matters: indexes 1 to 3 match the "1" to "3" cases in showDialogMap and their
     * dialog rows, and index 0 is never checked for being installed.
     */
    private String[] mapArr = {"com.autonavi.minimap","com.baidu.BaiduMap","com.tencent.map","com.google.android.apps.maps"};
    private Dialog dialog;
    /**
     * Comma-separated indexes into mapArr for the apps to show; it starts with "0," so entry 0 is
     * always listed.
     */
    private String mapStr = "0,";
    /**
     * True until the first phone fix, which then triggers a single redraw of the device position.
     */
    private boolean showDevice = true;
    /**
     * Minutes between automatic refreshes, set from user.upload_type in onCreate; the default of 3
     * is kept when the type is empty or not 1 to 3.
     */
    private int updeviceTime = 3;

    private String serial_no;

    /**
     * Last known device position, from the intent, the "cur_pos" preference or built in updateGps;
     * getClothesLocation does nothing while it is null.
     */
    NewPosition pPos = null;

    private boolean wasSpinning = false;
    boolean is_Online = false;

    /**
     * Colors for the phone-location accuracy circle: a mostly opaque outline (alpha 180 of 255)
     * around an almost clear fill (alpha 10).
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch geocoderSearch;
    private String city;
    private User user;
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private Intent guidIntent;
    private Marker childMarker;
    private MarkerOptions childOption;
    private NewPosition.DataBean data;
    private View infoWindow;

    private double latitude;
    private double longitude;
    private String phoneCity;
    private String babyLocation;

    private MapView mapView;
    private AMap aMap;
    private Thread thread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accurate_positioning);

        // The receiver is registered before anything else, and onDestroy unregisters it, so each
        // create has exactly one matching removal.
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("websocket_connect");
        registerReceiver(mWebConnectReceiver, ifilter);

        ShareSDK.initSDK(this);

        mapView = (MapView) findViewById(R.id.map_position);
        mapView.onCreate(savedInstanceState);
        ivNavigation = (ImageView) findViewById(R.id.iv_account_navigation);
        ivLocate = (ImageView) findViewById(R.id.iv_accurate_location);
        iv_back = (ImageView) findViewById(R.id.iv_accurate_back);
        ivWeather = (ImageView) findViewById(R.id.iv_accurate_weather);
        tvWeather = (TextView) findViewById(R.id.tv_accurate_weather);

        iv_back.setOnClickListener(this);
        ivNavigation.setOnClickListener(this);
        ivLocate.setOnClickListener(this);

        // The serial from the intent, when non-empty, overrides the saved one; every later lookup,
        // callback filter and request uses the value that results.
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");

        is_Online = PreferencesUtil.getBoolean(this, "online", false);

        try {
            String strSn = getIntent().getStringExtra("serial_no");
            if (strSn != null && strSn.length() > 0) {
                serial_no = strSn;
            }
        } catch (Exception ex) {

        }

        mProgress = (ProgressWheel) findViewById(R.id.progressBar);

        // The intent's position JSON is preferred; the saved "cur_pos" JSON is only a fallback,
        // and parse failures leave pPos null so nothing is drawn until a live fix arrives.
        String strPos = getIntent().getStringExtra("position");
        if (strPos == null || strPos.length() == 0) {
            strPos = PreferencesUtil.getString(this, "cur_pos", "");
        }

        if (strPos != null && strPos.length() > 0) {
            Gson gson = new Gson();
            try {
                NewPosition p = gson.fromJson(strPos, NewPosition.class);
                if (p != null) {
                    pPos = p;
                }
            } catch (Exception e) {

            }
        }
        // init must run before requestCodePermissions, because the permission path calls setUpMap,
        // which needs aMap to be set.
        init();
        requestCodePermissions();

        // The user record has to be loaded before setIcon, whose background thread reads
        // user.image and user.sex.
        user = User.getUserById(serial_no);
        if (!TextUtils.isEmpty(user.upload_type)) {
            // Upload type maps to a refresh period in minutes; for example "3" gives 10, so
            // setUploadDevice schedules the next refresh 10 * 60 * 1000 = 600000 ms ahead.
            switch (Integer.parseInt(user.upload_type)) {
                case 1:
                    updeviceTime = 1;
                    break;
                case 2:
                    updeviceTime = 3;
                    break;
                case 3:
                    updeviceTime = 10;
                    break;
            }
        }

        setIcon();

        // Registers for live fixes for this serial only; the matching removal happens in
        // onDestroy.
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().addGpsCallBack(serial_no, this); // 注册定位回调
        }
    }

    @Override
    public void updateGps(String Sn, double lat, double lng, int type, int nStep, int power, int isCharging, boolean isOnLine, long t) {
        if (isFinishing()) return;
        if (Sn == null) {
            return;
        }
        if (!serial_no.equals(Sn)) {
            return;
        }

        is_Online = isOnLine;

        if(Sn != null && Sn.equals(serial_no)) {
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                        if (mProgress.isSpinning()) {
                            mProgress.stopSpinning();
                        }
                    }

                    if (data == null) {
                        data = new NewPosition.DataBean();
                    }

                    // Only positive coordinates overwrite the stored ones; a zero or negative
                    // value keeps the previous latitude or longitude.
                    if (lat > 0) {
                        data.setLat("" + lat);
                    }
                    if (lng > 0) {
                        data.setLon("" + lng);
                    }

                    data.setOnline(getString(R.string.online));
                    data.setCharge_state(isCharging);
                    data.setLocation_type(type);

                    // This final assignment overrides the string set a few lines above, so online
                    // ends up as "1" or "0".
                    data.setOnline(isOnLine ? "1" : "0");

                    data.setElectricity("" + power);
                    // Battery text: an offline device always shows 0, and an online device
                    // reporting 0 shows 1, so it never reads as empty while connected.
                    if (!isOnLine) {
                        data.setElectricity("0");
                    } else if (power == 0) {
                        data.setElectricity("1");
                    }

                    // Timestamps are kept in seconds; a 10-digit value such as 1234567890 is used
                    // as it is, and any other length such as 1234567890123 is divided by 1000,
                    // giving 1234567890.
                    if (t > 0) {
                        if(("" + t).length() == 10){
                            time = "" + t;
                            data.setTime("" + t );
                        }
                        else{
                            time = "" + t/1000;
                            data.setTime("" + t/1000);
                        }

                    } else {
                        data.setTime("" + System.currentTimeMillis()/1000);
                    }

                    data.setLocation_type(type);
                    data.setCharge_state(isCharging == 1 ? 1 : 0);

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                    time = data.getTime();
                    if (lat > 0 && lng > 0) {
                        desLatLng = converGps(lat, lng);
                    }

                    // desLatLng may still be null when no positive fix has come yet, and then
                    // nothing is drawn or saved.
                    if (desLatLng != null) {
                        mEndPoint = new LatLonPoint(desLatLng.latitude, desLatLng.longitude);
                        if(aMap == null && isFinishing() || aMap != null && isFinishing()) return;
                        if (flag) {
                            Toast.makeText(AccuratePositioningActivity.this, getStr(R.string.set_success_), Toast.LENGTH_SHORT).show();
                            flag = true;
                        }

                        getAddress(mEndPoint);
                        // The marker is drawn only once the avatar bitmap is ready; otherwise
                        // setEndPointMarker retries on its own every 300 ms.
                        setEndPointMarker(mEndPoint, time);

                        if (desLatLng.latitude <= 0 || desLatLng.longitude <= 0) {

                        } else {
                            proformWeather(desLatLng.latitude, desLatLng.longitude);
                        }

                        if (pPos == null && data != null) {
                            pPos = new NewPosition();
                            pPos.setErrmsg("");
                            pPos.setErrcode("200");
                        }

                        // The merged data is written under the same key that onCreate reads, so
                        // reopening the screen starts from this fix.
                        if (pPos != null) {
                            pPos.setData(data);
                            PreferencesUtil.putString(AccuratePositioningActivity.this, "cur_pos", pPos.toString());
                        }
                    }
                }
            }, 500);

        }
    }


    /**
     * Builds the avatar bitmap off the main thread because Glide's blocking get() waits for the
     * image to load; a photo URL is used when present, otherwise a boy or girl image chosen by
     * user.sex, cut to an 80x80 circle.
     */
    private void setIcon() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bottomBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon_location_baby);
                    if (TextUtils.isEmpty(user.image)) {
                        int id;
                        if (user.sex == 1) {
                            id = R.mipmap.avatar_boy;
                        } else {
                            id = R.mipmap.avatar_girl;
                        }
                        bitmap = Glide
                                .with(App.getInstance().getApplicationContext())
                                .load(id)
                                .asBitmap()
                                .centerCrop()
                                .transform(new GlideCircleTransform(getApplicationContext()))
                                .into(80, 80).get();
                    } else {
                        bitmap = Glide
                                .with(App.getInstance().getApplicationContext())
                                .load(user.image)
                                .asBitmap()
                                .centerCrop()
                                .transform(new GlideCircleTransform(getApplicationContext()))
                                .into(80, 80).get();
                    }

                    // Redraws the cached position once the avatar exists, since setEndPointMarker
                    // needs bitmap to be non-null.
                    getClothesLocation();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    private void init() {
        // Sets up the map, marker click handling, geocoder and custom info window, then shows any
        // cached position; getAddress calls this again when the geocoder is missing.
        if (!isFinishing()) {
            aMap = mapView.getMap();
            setUpMap();

            if (aMap != null) {
                aMap.setOnMarkerClickListener(this);
                geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(this);
                aMap.setInfoWindowAdapter(this);
            }

            getClothesLocation();
        }

    }


    /**
     * Both location permissions are requested together under one request code; when they are
     * already granted, the map setup and cached-position redraw happen right away.
     */
    private void requestCodePermissions() {
        String[] perms = {PERMISSION_ACCESS_FINE_LOCATION,
                PERMISSION_ACCESS_COARSE_LOCATION
        };
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getStr(R.string.application_needs_location_permissions),
                    CODE_ACCESS_FINE_LOCATION, perms);
        } else {
            setUpMap();
            getClothesLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        setUpMap();
        getClothesLocation();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_account_navigation) {
            showDialogMap();
        } else if (v.getId() == R.id.iv_accurate_location) {
            // A locate request is sent only while the device is marked online, by the last
            // callback or the "online" preference; otherwise a toast names the user, or uses a
            // generic device title.
            if (is_Online) {
                proformRequestDevice();
            } else {
                if (user != null) {
                    showToast(user.nickname + getStr(R.string.offline) + getStr(R.string.operator_failure));
                } else {
                    showToast(getStr(R.string.device_title) + getStr(R.string.offline) + getStr(R.string.operator_failure));
                }
            }
        } else if (v.getId() == R.id.iv_accurate_back) {
            finish();
        } else if (v.getId() == R.id.tv_gaode) {
            // These ids belong to the map-choice dialog built in showDialogMap, which sets this
            // activity as their click listener.
            dialog.dismiss();
            gaodeGuid();
        } else if (v.getId() == R.id.ll_dialog_baidu) {
            dialog.dismiss();
            baiduGuid();
        } else if (v.getId() == R.id.ll_dialog_tengxun) {
            dialog.dismiss();
            tengxunGuid();
        } else if (v.getId() == R.id.ll_dialog_google) {
            dialog.dismiss();
            googleGuid();
        } else if (v.getId() == R.id.ll_dialog_cancel) {
            dialog.dismiss();
        } else if (v.getId() == R.id.ll_share_location) {
            dialog.dismiss();

            double lat = 0;
            double lng = 0;
            // Falls back to 0,0 when there is no data or either coordinate fails to parse; %f
            // writes six decimal places.
            if (data != null) {
                try {
                    lat = Double.parseDouble(data.getLat());
                    lng = Double.parseDouble(data.getLon());
                } catch (Exception e) {
                }
            }

            String strHttp = String.format("http://device.example/sharelocation.php?lat=%f&lng=%f", lat, lng);

            OnekeyShare onshare = new OnekeyShare();
            onshare.disableSSOWhenAuthorize();
            onshare.setTitle(getStr(com.qq.mid.R.string.app_name));
            onshare.setText("示例智能鞋位置分享");
            onshare.setTitleUrl(strHttp);
            onshare.setSiteUrl(strHttp);
            onshare.setUrl(strHttp);
            // Two platforms are left out of the share panel; the result callbacks are attached
            // after show() and do nothing.
            onshare.addHiddenPlatform(SinaWeibo.NAME);
            onshare.addHiddenPlatform(QQ.NAME);
            onshare.show(this);


            onshare.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });

        }
    }

    private void showDialogMap() {
        // Adds the index of each installed map package, starting at 1, to mapStr; for example,
        // with the apps at 1 and 3 installed, "0," becomes "0,1,3,".
        for ( int i = 1 ; i < mapArr.length; i++) {
            boolean avilible = MapUtil.isAvilible(getApplicationContext(), mapArr[i]);
            if (avilible){
                mapStr = mapStr + i + ",";
            }
        }
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_map, null);
        //初始化控件
        TextView tvGaode = (TextView) inflate.findViewById(R.id.tv_gaode);
        LinearLayout llDialogBaidu = (LinearLayout) inflate.findViewById(R.id.ll_dialog_baidu);
        LinearLayout llDialogTengxun = (LinearLayout) inflate.findViewById(R.id.ll_dialog_tengxun);
        LinearLayout llDialogGoogle = (LinearLayout) inflate.findViewById(R.id.ll_dialog_google);
        LinearLayout llShared = (LinearLayout) inflate.findViewById(R.id.ll_share_location);
        if (llShared != null) {
            llShared.setVisibility(View.GONE);
        }
        TextView tvCancle = (TextView) inflate.findViewById(R.id.ll_dialog_cancel);

        tvGaode.setOnClickListener(this);
        llDialogBaidu.setOnClickListener(this);
        llDialogTengxun.setOnClickListener(this);
        llDialogGoogle.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        llShared.setOnClickListener(this);

        // Splitting "0,1,3," gives "0","1","3"; only rows 1 to 3 are switched visible here, so "0"
        // matches no case and the first row keeps the visibility set in its layout.
        String[] arr = mapStr.split(",");
        for ( int i = 0; i < arr.length; i++){
            switch (arr[i]){
                case "1":
                    llDialogBaidu.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    llDialogTengxun.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    llDialogGoogle.setVisibility(View.VISIBLE);
                    break;
            }
        }

        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Moves the dialog 20 px up from the bottom edge of the window after gravity has pinned it
        // there.
        lp.y = 20;//设置Dialog距离底部的距离
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Asks the daemon service for a fresh fix; a false return means a request was sent too
     * recently. The spinner started here is hidden by updateGps when the next fix arrives.
     */
    private void proformRequestDevice() {
        if (DeviceDaemonService.getInstance() != null) {
            if (!DeviceDaemonService.getInstance().pinGps(serial_no)) {
                showToast(getStr(R.string.short_time_to_pinpoint));
            }
        }

        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setDuration(3000);
            mProgress.startSpinning();
        }
    }

    private void requestDevice(BaseResult baseResult) {
        // On code "200", waits 500 ms and then redraws the cached position; any other code shows
        // the server message.
        if (baseResult.errcode.equals("200")) {
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getClothesLocation();
                }
            }, 500);
        } else {
            Toast.makeText(this, baseResult.errmsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestFeature(Throwable throwable) {
        Log.d("===", "requestFeature:  ");
    }

    private void googleGuid() {
        // Uses the raw device coordinates stored in data, not the converted desLatLng, and limits
        // the intent to the package named in the string.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + data.getLat() + "," + data.getLon());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    private void tengxunGuid() {
        // The start name and start coordinates are left empty, so the receiving app works out the
        // start point; city becomes the destination name.
        goToTencentNaviActivity(this,
                "",
                city,
                "",
                "",
                String.valueOf(desLatLng.latitude),
                String.valueOf(desLatLng.longitude));

    }

    /**
     * 启动腾讯地图导航
     *
     * @param context     上下文
     * @param startAddName 起点描述
     * @param endName     终点名称
     * @param startlat    起点纬度
     * @param startlon    起点经度
     * @param endlat      终点纬度
     * @param endlon      终点经度
     */
    public static void goToTencentNaviActivity(Context context, String startAddName, String endName, final String startlat, final String
            startlon, final String endlat, final String endlon) {

        // Builds a drive route-plan URI from the given names and coordinates; the values are
        // appended as they are, without URL encoding.
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?type=drive")
                .append("&from=").append(startAddName)
                .append("&fromcoord=").append(startlat).append(",").append(startlon)
                .append("&to=").append(endName)
                .append("&tocoord=").append(endlat).append(",").append(endlon)
                .append("&coord_type=1").append("&policy=0").append("&referer=mstirling");
        try {
            // Intent.getIntent parses the URI string; a syntax error is only printed and no
            // activity is started.
            Intent intent = Intent.getIntent(stringBuffer.toString());
            context.startActivity(intent); // 启动调用
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void gaodeGuid() {
        // Both the phone fix (mStartPoint) and the device point (mEndPoint) are needed; until both
        // exist, the tap does nothing.
        if (mStartPoint == null || mEndPoint == null) return;
        guidIntent = new Intent(AccuratePositioningActivity.this, MapNaviActivity.class);
        guidIntent.putExtra(MapNaviActivity.StartPoint, mStartPoint);
        guidIntent.putExtra(MapNaviActivity.EndPoint, mEndPoint);
        startActivity(guidIntent);
    }

    /**
     * 启动百度地图导航
     */
    private void baiduGuid() {
        Intent intent = null;
        // The return value of this call is not used; the intent below sends the device's raw
        // coordinates marked as wgs84.
        map_hx2bd(Double.valueOf(data.getLat()), Double.valueOf(data.getLon()));
        try {
            intent = Intent.getIntent("intent://map/navi?location=" + Double.valueOf(data.getLat()) + "," + Double.valueOf(data.getLon()) + "&coord_type=wgs84&src=thirdapp.navi.yourCompanyName.yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Turns the point into polar form around the origin, nudges the radius by 0.00002 * sin(lat *
     * pi) and the angle by 0.000003 * cos(lon * pi), then adds fixed offsets of 0.0065 to
     * longitude and 0.006 to latitude, returning {lat, lon}.
     */
    public double[] map_hx2bd(double GG_lat, double GG_lon) {
        double x = GG_lon;
        double y = GG_lat;
        double x_pi = Math.PI;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        double[] doubles = {bd_lat, bd_lon};
        System.out.println("bd_lat:" + bd_lat);
        System.out.println("bd_lon:" + bd_lon);
        return doubles;
    }

    /**
     * Replays the cached position after 100 ms; it is called from many places (avatar ready,
     * permission grant, first phone fix, marker tap, periodic timer), and each call redraws and
     * restarts the timer.
     */
    private void getClothesLocation() {
        if (pPos != null) {
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    postionResult(pPos);
                }
            }, 100);

        }
    }

    private void postionResult(NewPosition newPosition) {
        if (isFinishing()) return;

        // Code "200" is success; a latitude stored as the literal text "null" means no fix yet,
        // and then nothing is drawn.
        if (newPosition.getErrcode().equals("200")) {
            data = newPosition.getData();
            if (!data.getLat().equals("null")) {
                double lat = Double.valueOf(data.getLat());
                double lng = Double.valueOf(data.getLon());
                time = data.getTime();
                desLatLng = converGps(lat, lng);
                mEndPoint = new LatLonPoint(desLatLng.latitude, desLatLng.longitude);
                // Centers the map on the converted device point at zoom level 17.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(desLatLng, 17));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                if (flag) {
                    Toast.makeText(this, getStr(R.string.set_success_), Toast.LENGTH_SHORT).show();
                    flag = true;
                }

                if (data.getTime() == null || data.getTime().length() == 0) {
                    data.setTime("" + System.currentTimeMillis()/1000);
                }

                getAddress(mEndPoint);
                proformWeather(desLatLng.latitude, desLatLng.longitude);
                // Restarting the timer here closes the refresh loop: setUploadDevice, then
                // getClothesLocation, then postionResult, then setUploadDevice again.
                setUploadDevice();
            }

        } else {
            Toast.makeText(this, newPosition.getErrmsg(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setUploadDevice() {
        if (isFinishing()) return;

        // Uses the activity as the handler token, so at most one refresh is pending; clearing by
        // that token also drops any other token-tagged message, and onDestroy clears the same
        // token.
        App.getHandler().removeCallbacksAndMessages(this);
        App.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                getClothesLocation();
            }
        }, this, SystemClock.uptimeMillis() + updeviceTime * 60 * 1000);
    }

    private void proformWeather(double latitude, double longitude) {
        // Weather is fetched at most once per screen: has_gotWeather turns true only after a
        // successful result, so failed requests are tried again on the next position.
        if (!has_gotWeather) {
            String lon = String.valueOf(longitude);
            String lat = String.valueOf(latitude);
            RollerSkatesService.getWeather(ParamsHelper.getWeatherData(lat, lon), new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult result) {
                    Weather weather = (Weather) result.getOb();
                    weatherResult(weather);
                }

                @Override
                public void onError(String strResult, Throwable throwable) {

                }
            });
        }
    }

    private void weatherResult(Weather weather) {
        if (weather != null && weather.getErrcode().equals("200") && weather.getData() != null) {
            String strV = weather.getData().getHigh();
            int h = 20;
            int l = 20;
            if (strV != null && strV.length() > 0) {
                StringBuilder sb = new StringBuilder();
                // Keeps only digits and minus signs, so "28°C" becomes 28 and "-3°C" becomes -3;
                // text with no digits fails to parse and the default of 20 stays.
                for (int i = 0; i < strV.length(); i++) {
                    if ((strV.charAt(i) >= '0' && strV.charAt(i) <= '9') || strV.charAt(i) == '-') {
                        sb.append(strV.charAt(i));
                    }
                }
                try {
                    h = Integer.parseInt(sb.toString());
                } catch (Exception e) {
                }
            }

            strV = weather.getData().getLow();
            if (strV != null && strV.length() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < strV.length(); i++) {
                    if ((strV.charAt(i) >= '0' && strV.charAt(i) <= '9') || strV.charAt(i) == '-') {
                        sb.append(strV.charAt(i));
                    }
                }
                try {
                    l = Integer.parseInt(sb.toString());
                } catch (Exception e) {
                }
            }


            // Priority order: either weather-type keyword wins first, then a high of 30 or more,
            // then a low under 15, then the raw type text. For example, a keyword-free type with
            // high 25 and low 12 shows the low-temperature string.
            if (weather.getData().getType() != null && weather.getData().getType().length() > 0 && weather.getData().getType().contains("雨")) {
                tvWeather.setText(getStr(R.string.rain));
            } else if (weather.getData().getType() != null && weather.getData().getType().length() > 0 && weather.getData().getType().contains("台风")) {
                tvWeather.setText(getStr(R.string.tiphone));
            } else if (h >= 30) {
                tvWeather.setText(getStr(R.string.high_temperature));
            } else if (l < 15) {
                tvWeather.setText(getStr(R.string.low_temperature));
            } else if (weather.getData() != null && weather.getData().getType() != null && weather.getData().getType().length() != 0) {
                tvWeather.setText(weather.getData().getType());
            } else {
                tvWeather.setText(getStr(R.string.get_blank_weather));
            }
            has_gotWeather = true;
        } else if (weather != null) {
            Toast.makeText(this, weather.getErrmsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fits the camera to the device point and, when known, the phone point, with 5 px padding.
     */
    private void showTwo(LatLng endPoint) {
        LatLngBounds.Builder latlngBuilder = new LatLngBounds.Builder();
        latlngBuilder.include(endPoint);
        if (mStartPoint != null) {
            latlngBuilder.include(AMapUtil.convertToLatLng(mStartPoint));
        }
        LatLngBounds bounds = latlngBuilder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
    }

    private void netFailture(Throwable throwable) {
        System.out.print("failure");
    }

    /**
     * Builds the marker icon by scaling the pin to 96x115 and drawing the avatar scaled to 90x90
     * at (3,3), so the avatar covers x 3 to 93 inside the 96-wide pin. It creates the marker on
     * the first call and only moves it afterwards.
     */
    private void setEndPointMarker(final LatLonPoint Point, final String uTime) {
        if (bitmap != null && aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(desLatLng, 17));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

            Bitmap bottomBitmap = this.bottomBitmap;
            int bottomWidth = 96;
            int bottomHeight = 115;
            int headerSize = 90;

            bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, bottomWidth, bottomHeight, true);
            bitmapTemp = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapTemp);
            canvas.drawBitmap(bottomBitmap, 0, 0, null);
            Bitmap scaledAvatar = Bitmap.createScaledBitmap(bitmap, headerSize, headerSize, true);
            canvas.drawBitmap(scaledAvatar, 3, 3, null);


            if (childMarker == null) {
                String strTime = uTime;
                if (strTime != null && strTime.length() > 0) {
                    if (uTime != null) {
                        // A time shorter than 10 characters is not treated as seconds, and the
                        // current time in seconds is used for the title instead.
                        if (uTime.length() < 10) {
                            strTime = "" + System.currentTimeMillis()/1000;
                        }
                    }

                    childOption = new MarkerOptions().position(AMapUtil.convertToLatLng(Point)).icon(BitmapDescriptorFactory.fromBitmap(bitmapTemp)).snippet(babyLocation).title(AMapUtil.convertToTime(Long.valueOf(strTime)));
                    childMarker = aMap.addMarker(childOption);
                    childMarker.showInfoWindow();
                }
            } else {
                childMarker.setPosition(AMapUtil.convertToLatLng(Point));
            }

            // After 300 ms the info window is refilled and the address is looked up again;
            // onRegeocodeSearched then finds the point unchanged and does not call back here.
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInfoWindowData();
                    getAddress(mEndPoint);
                }
            }, 300);

        } else {
            // With no avatar yet, the first retry only waits 300 ms; the second loads a bundled
            // avatar chosen by user.sex (or a generic one when user is null) and calls again,
            // which now takes the drawing branch.
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (makerFlag) {
                        makerFlag = false;
                        setEndPointMarker(Point, uTime);
                    } else {
                        int id = R.mipmap.avatar3x;
                        if (user != null) {
                            if (user.sex == 1) {
                                id = R.mipmap.avatar_boy;
                            } else {
                                id = R.mipmap.avatar_girl;
                            }
                        }
                        bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), id);
                        setEndPointMarker(Point, uTime);
                    }
                }
            }, 300);
        }


    }

    /**
     * Fills the view last inflated by getInfoWindow; it has no effect until AMap has asked for
     * that view.
     */
    private void setInfoWindowData() {
        if (isFinishing()) return;
        if (infoWindow == null) return;
        TextView nickname = (TextView) infoWindow.findViewById(R.id.tv_marker_nickname);
        TextView online = (TextView) infoWindow.findViewById(R.id.tv_marker_online);
        TextView electricity = (TextView) infoWindow.findViewById(R.id.tv_marker_electricity);
        TextView time = (TextView) infoWindow.findViewById(R.id.tv_marker_positioning_time);
        TextView mode = (TextView) infoWindow.findViewById(R.id.tv_marker_positioning_mode);
        TextView address = (TextView) infoWindow.findViewById(R.id.tv_marker_detailed_address);
        if (user != null) {
            nickname.setText(user.nickname);
        }

        if (data != null) {
            online.setText(data.getOnline().equals("1") ? getStr(R.string.online) : getStr(R.string.offline));
            electricity.setText(data.getElectricity() + "%");

            String strTime = data.getTime();
            if (strTime == null || strTime.length() == 0) {
                strTime = "" + System.currentTimeMillis()/1000;
            }

            // Any time that cannot be parsed as a number is shown as the current time.
            long t = System.currentTimeMillis() / 1000;
            long l_time;
            try {
                l_time = Long.valueOf(strTime);
            } catch (Exception ex) {
                l_time = System.currentTimeMillis() / 1000;
            }
            time.setText(AMapUtil.convertToTime(l_time));

            // Location type 1 is shown as GPS, 2 as Wifi, and anything else as the R.string.jizhan
            // text.
            if (data.getLocation_type() == 1) {
                mode.setText("GPS");
            } else if (data.getLocation_type() == 2) {
                mode.setText("Wifi");
            } else {
                mode.setText(getStr(R.string.jizhan));
            }
            address.setText(babyLocation);
            infoWindow.setVisibility(View.VISIBLE);
        } else {
            infoWindow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts an asynchronous reverse geocode within a 10 m radius; the answer arrives in
     * onRegeocodeSearched. Points with zero or negative latitude or longitude are skipped.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        if (isFinishing()) return;
        if (latLonPoint.getLatitude() <= 0 || latLonPoint.getLongitude() <= 0) return;

        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示坐标系
        // Creates the geocoder on demand when init has not run yet; init also resets the map and
        // redraws the cached position.
        if (geocoderSearch == null) {
            init();
        }

        if (geocoderSearch != null) {
            geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        }
    }

    /**
     * Converts a point from the GPS coordinate type into the map's own coordinate system; if
     * setting the point throws, convert() runs with no point set.
     */
    private LatLng converGps(double lat, double lng) {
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

    private void setUpMap() {
        aMap.setLocationSource(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Turning on my-location with this activity as the LocationSource makes AMap call
        // activate, which starts the phone's location client.
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        setupLocationStyle();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (DeviceDaemonService.getInstance() != null) {
            int state = DeviceDaemonService.getInstance().getClientState();
            // A client state of 0 asks the daemon service to connect again when the screen comes
            // back.
            if (state == 0) {
                DeviceDaemonService.getInstance().shouldConnect();
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates stop while the screen is hidden; deactivate also throws the client
        // away, so activate builds a new one later.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Undoes the setup from onCreate: the receiver, the share SDK, the map view and the GPS
        // callback, then the location client and any token-tagged handler messages.
        super.onDestroy();
        unregisterReceiver(mWebConnectReceiver);
        mWebConnectReceiver = null;
        ShareSDK.stopSDK(this);
        mapView.onDestroy();
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().RemoveGpsCallBack(this);
        }

        if (aMap != null){
            aMap = null;
        }

        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }

        if (geocoderSearch != null) {
            geocoderSearch = null;
        }

        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
            if (mProgress.isSpinning()) {
                mProgress.stopSpinning();
            }
        }
        App.getHandler().removeCallbacksAndMessages(this);
        thread = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Phone fixes are used only while a listener is active and the error code is 0; they set
        // mStartPoint, which is the navigation start point.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                phoneCity = amapLocation.getCity();
                mStartPoint = new LatLonPoint(latitude, longitude);
                LatLng center = new LatLng(latitude, longitude);

                // The map follows the phone only while no device position is known, so a device
                // fix keeps the camera.
                if (pPos == null && data == null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 17));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                }

                mListener.onLocationChanged(amapLocation);

                // Only the first good phone fix triggers a redraw of the device position.
                if (showDevice) {
                    showDevice = false;
                    getClothesLocation();
                }
            }
        }
    }

    private void setupLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point));
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client is built only once per activation: high-accuracy mode with a fix every 30 s,
        // each one delivered to onLocationChanged.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(30 * 1000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 is processed; any other code is ignored with no message.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                babyLocation = result.getRegeocodeAddress().getFormatAddress() + getStr(R.string.nearby);
                // Long addresses get a line break before the first character from '0' to '8'.
                // Found at index 6, the index becomes 7 and the split falls at 6; at index 0 it
                // becomes 15 and the split falls at 14; with none found, the break is added at the
                // very end.
                if (babyLocation.length() > 24) {
                    // 找到第一个数字的位置，在此处换行
                    int Number_index;
                    for (Number_index = 0; Number_index < babyLocation.length()
                            && (babyLocation.charAt(Number_index) < '0' || babyLocation.charAt(Number_index) >= '9'); Number_index++) {
                    }
                    if (Number_index > 0) {
                        Number_index++;
                    } else {
                        Number_index = 15;
                    }
                    String strTemp = babyLocation.substring(0, Number_index - 1);
                    String strEnd = babyLocation.substring(Number_index - 1);
                    babyLocation = strTemp + "\n" + strEnd;
                }

                // The marker is redrawn only when the device point differs from the last geocoded
                // one; the info window is refreshed either way.
                boolean isSame = false;
                if (mLast_EndPoint == null && mEndPoint != null) {
                    mLast_EndPoint = new LatLonPoint(mEndPoint.getLatitude(), mEndPoint.getLongitude());
                } else if (mLast_EndPoint != null) {
                    if (mLast_EndPoint.getLatitude() == mEndPoint.getLatitude() && mLast_EndPoint.getLongitude() == mEndPoint.getLongitude()) {
                        isSame = true;
                    } else {
                        mLast_EndPoint = new LatLonPoint(mEndPoint.getLatitude(), mEndPoint.getLongitude());
                    }
                }

                if (!isSame) {
                    setEndPointMarker(mEndPoint, time);
                }
                setInfoWindowData();
            } else {
                Toast.makeText(this, getStr(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        if (aMap == null) return true;
        // A tap on the device marker toggles its info window and redraws the cached position;
        // returning true stops AMap's default marker handling.
        if (marker.equals(childMarker)) {
            getClothesLocation();
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
                setEndPointMarker(mEndPoint, time);
            }
        }
        return true;
    }

    @Override
    public String getStr(int str) {
        return getApplicationContext().getResources().getString(str);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Each request inflates a new view and keeps it in infoWindow, so setInfoWindowData always
        // fills the view AMap is currently showing.
        infoWindow = View.inflate(this, R.layout.accurate_marker_infowindow, null);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    /**
     * On the "kick_out" action, calls shouldKickout on the enclosing activity; any other action is
     * ignored.
     */
    public class kickOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction != null && strAction.equals("kick_out")) {
                shouldKickout();
            }
        }
    }

    /**
     * Each "websocket_connect" broadcast asks the daemon service for this serial's position again,
     * with this activity as the receiver of the result.
     */
    BroadcastReceiver mWebConnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("websocket_connect")) {
                if (DeviceDaemonService.getInstance() != null) {
                    DeviceDaemonService.getInstance().getGps(serial_no, AccuratePositioningActivity.this);
                }
            }
        }
    };
}
