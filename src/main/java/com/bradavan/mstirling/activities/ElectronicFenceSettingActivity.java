/*
 * Lets the user create or edit a circular geofence for the device whose serial number is stored in
 * preferences, using a map and a radius picker. initData picks the starting centre, radius and
 * name from the launch intent, the stored user record or a passed device position. init builds the
 * map and moves the camera to that centre. From then on the map's camera centre is the fence
 * centre: each camera move, location fix, POI pick or radius change redraws the circle and looks
 * up its address. Saving checks the name, radius and overlap with the other fences passed in. It
 * then sends an update or a create request and finishes on success.
 */
package com.bradavan.mstirling.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.FenceResult;
import com.bradavan.mstirling.result.NewPosition;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 电子围栏设置
 */
public class ElectronicFenceSettingActivity extends AppCompatActivity implements View.OnClickListener, LocationSource,
        AMapLocationListener, AMap.OnCameraChangeListener, EasyPermissions.PermissionCallbacks, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener, AMap.OnMarkerClickListener ,GeocodeSearch.OnGeocodeSearchListener {
    protected ImageView electronicsettingBackIv;
    protected TextView electronicSettingSave;
    protected TextView electronicSettingDistance;
    protected RelativeLayout electronicSettingBottom;
    private TextView addressTv;
    /**
     * Obtained once in init. It is nulled in onDestroy, and onPermissionsGranted nulls it so that
     * init builds the map again.
     */
    private AMap aMap;
    private MapView mapview;
    private AMapLocationClient mlocationClient;
    private String title;
    /**
     * Read from preferences in onCreate. It selects the stored user record and is sent with every
     * save request.
     */
    private String serial_no;
    private Observable<BaseResult> setFence;
    private Intent in;
    /**
     * Fence being edited, taken from the "electronic" extra. When it is null the screen creates a
     * new fence.
     */
    private FenceResult.DataBean fenceBean;
    /**
     * The one circle drawn for the current centre and radius. Callers remove it before
     * addCircleMarker replaces the reference.
     */
    private  Circle circleMarker;
    private List<Integer> list;
    private Dialog dialog, radiusDialog;
    private WheelPicker radiusPicker;
    private View inflate;
    private Toast toast;
    private Observable<BaseResult> setDeviceFence;
    private User user;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch geoCoderSearch;
    private LinearLayout root;
    private ImageView mSearchBtn=null;
    private EditText etElectronicName;
    /**
     * Fence radius in metres. A value of 0 means no radius was chosen, and save refuses it.
     */
    private int radius=300;
    /**
     * When true, lat and lon came from a device position and are run through the GPS-to-map
     * conversion before use.
     */
    boolean isAdd=false;
    /**
     * Device coordinates. onLocationChanged only falls back to the phone's own fix while either
     * value is zero or negative.
     */
    private double lat,lon;
    View poi_listview_container=null;
    ListView poi_listview=null;
    ImageView close_poi_listview=null;
    PoiItemAdapter adapter=null;
    /**
     * Centre at the last redraw in onCameraChange. Null forces the next camera change to redraw.
     */
    private LatLng preCenter=null;
    /**
     * Current fence centre in map coordinates. The start-up code, location fixes, camera moves and
     * POI picks all set it, and save sends it.
     */
    private LatLng centerPoint;
    private String OPEN="1";
    private Double longitude;
    private boolean showOnBuild = false;
    int mapLevel;
    /**
     * Set when the fence name carries a home or school tag after a tab. Save appends that tag back
     * to the name.
     */
    boolean isHome=false;
    boolean isSchool=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_fence_setting);
        in = getIntent();
        // The launching intent must carry extras. The "electronic" entry may be absent, which
        // leaves fenceBean null and selects create mode.
        fenceBean = (FenceResult.DataBean) in.getExtras().getSerializable("electronic");
        mapview = (MapView) findViewById(R.id.map);
        // The MapView must receive the saved state before getMap is used in init.
        mapview.onCreate(savedInstanceState);
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no" , "");
        // The user record's longitude and latitude serve as a fallback centre.
        user = User.getUserById(serial_no);
        // The order matters: initData writes into views found by initView, and init reads the
        // centerPoint, title, pPos and isAdd values that initData sets.
        initView();
        initData();
        init();
        initListener();
        // showOnBuild is still false here, so this call only builds the radius dialog without
        // showing it. Later calls from the bottom bar show it because showOnBuild is then true.
        showBottomDialog();
        showOnBuild = true;
    }

    /**
     * The map setup runs only while aMap is null. It registers this activity as the location
     * source, so enabling my-location below leads the map to call activate.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.setLocationSource(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // centerPoint was set by initData. The convert call at the end of this method may
            // replace it.
            if(centerPoint!=null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, 17));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            }
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        }

        // The geocoder must exist before convertDeviceCoordinationToMapCoordination calls
        // getAddress, which uses it.
        geoCoderSearch = new GeocodeSearch(this);
        geoCoderSearch.setOnGeocodeSearchListener(this);
        convertDeviceCoordinationToMapCoordination ();
    }

    /**
     * The radius dialog's cancel and save buttons are wired in showBottomDialog, because that
     * method rebuilds them with each new dialog.
     */
    protected void initListener() {
        electronicsettingBackIv.setOnClickListener(this);
        electronicSettingSave.setOnClickListener(this);
        electronicSettingBottom.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        close_poi_listview.setOnClickListener(this);

    }

    protected void initView() {
        electronicsettingBackIv = (ImageView) findViewById(R.id.iv_electronicsetting_back);
        electronicSettingSave = (TextView) findViewById(R.id.electronic_setting_save);
        electronicSettingDistance = (TextView) findViewById(R.id.tv_electronic_setting_distance);
        electronicSettingBottom = (RelativeLayout) findViewById(R.id.electronic_setting_bottom);
        addressTv=(TextView)findViewById(R.id.adresstv);
        etElectronicName=(EditText)findViewById(R.id.et_electronic_name);
        mSearchBtn=(ImageView) findViewById(R.id.electronic_search);
        poi_listview_container=findViewById(R.id.poi_listview_container);
        poi_listview=(ListView) findViewById(R.id.poi_listview);
        close_poi_listview=(ImageView) findViewById(R.id.close_listview);
    }
    NewPosition pPos = null;

    protected void initData() {
        // 接收带过来的位置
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

        double longitude = 0;
        double latitude = 0;
        try {
            // The "gps" extra lists the other fences as ';'-separated records of
            // "name,lat,lng,radius". For example, "Park,22.5,113.9,300" gives one FenceParam with
            // r = 300. Records with another field count or bad numbers are skipped one by one.
            mGpsString = getIntent().getStringExtra("gps");
            if (mGpsString != null && mGpsString.length() > 0) {
                String[] records = mGpsString.split(";");

                for (int i = 0; i < records.length; i++) {
                    String[] fs = records[i].split(",");
                    if (fs != null) {
                        try {
                            if (fs.length == 4) {
                                String name = fs[0];
                                double lat = Double.parseDouble(fs[1]);
                                double lng = Double.parseDouble(fs[2]);
                                double r = Double.parseDouble(fs[3]);
                                LatLng l = new LatLng(lat, lng);

                                FenceParam p = new FenceParam();
                                p.r = r;
                                p.gps = l;
                                // Only the text before the first tab is kept, which drops a home
                                // or school tag from the name shown in overlap messages.
                                if (name.contains("\t")) {
                                    int index = name.indexOf("\t");
                                    p.name = name.substring(0, index);
                                } else {
                                    p.name = name;
                                }
                                mFences.add(p);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }
        } catch (Exception ex) {
            mGpsString = "";
        }

        // Edit mode. A coordinate that is missing or not a number stays 0, which triggers the
        // device-position fallback below.
        if (fenceBean != null) {
            String rad = fenceBean.getRadius();
            if (!TextUtils.isEmpty(rad)) {
                // The stored radius must be an integer string at this point.
                radius = Integer.parseInt(rad);
            }
            try {
                longitude = Double.valueOf(fenceBean.getLongitude());
            } catch (Exception e) {
            }
            try {
                latitude = Double.valueOf(fenceBean.getLatitude());
            } catch (Exception e) {
            }

            String name = fenceBean.getName();
            String strHome = getStr(R.string.home);
            String strSchool = getStr(R.string.school);
            // A name such as "X\tHome" sets isHome and is shortened to "X". A name equal to the
            // bare tag splits into one piece, so it stays as is.
            if (name != null && (name.equals(strHome) || name.contains("\t" + strHome))) {
                isHome = true;
                String[] temp = name.split("\t");
                if (temp != null && temp.length == 2) {
                    name = temp[0];
                }
            }
            if (name != null && (name.equals(strSchool) || name.contains("\t" + strSchool))) {
                isSchool = true;
                String[] temp = name.split("\t");
                if (temp != null && temp.length == 2) {
                    name = temp[0];
                }
            }
            etElectronicName.setText(name);
            etElectronicName.setSelection(name.length());
            // setRadius parses the same string again, so an empty radius ends as 0.
            setRadius(rad);
            title = name;
        }
        else
        {
            // Create mode starts with radius 0, so the user must pick a radius before saving.
            setRadius("");

            try {
                longitude = Double.valueOf(user.longitude);
            } catch (Exception e) {
            }
            try {
                latitude = Double.valueOf(user.latitude);
            } catch (Exception e) {
            }

            title = "";
            electronicSettingDistance.setText("0" + "m");
            radius = 0;
        }
        // When neither the fence nor the user gives positive coordinates, the device position is
        // used, converted from GPS to map coordinates.
        if ((latitude<=0 || longitude<=0) && pPos!=null) {
            try {
                latitude = Double.parseDouble(pPos.getData().getLat());
                longitude = Double.parseDouble(pPos.getData().getLon());

                centerPoint = converGaoDe(latitude, longitude);
            }
            catch(Exception ex){}

            // 当前平台的地图的坐标
            isAdd=true;
        }
        else {
            // Fence or user coordinates are used without conversion.
            centerPoint = new LatLng(latitude, longitude);
        }

    }

    /**
     * An empty string means 0. Otherwise the text must be an integer; for example "300" sets
     * radius to 300 and the label to "300m".
     */
    private void setRadius(String size) {
        if (TextUtils.isEmpty(size)) {
            radius = 0;
        } else {
            radius = Integer.parseInt(size);
        }
        electronicSettingDistance.setText(radius + "m");

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
        // Location updates stop on pause by tearing the client down. activate creates a new one
        // when needed.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // A client is created only when none exists. It asks for high-accuracy fixes every 30
        // seconds and delivers them to onLocationChanged. The map's listener argument is not kept.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(30000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The client is stopped, destroyed and dropped, so the next activate starts a new one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A known device position replaces lat and lon on every fix, which keeps the phone's
        // location from taking over.
        if (pPos!= null) {
            lat=Double.parseDouble(pPos.getData().getLat());
            lon=Double.parseDouble(pPos.getData().getLon());
        }

        // The phone's fix is used only when the device coordinates are unknown. Once a fix is
        // applied, lat and lon hold its values, so later fixes recentre only if those are not both
        // positive.
        if((lat<=0 || lon<=0) && amapLocation != null) {
            // In the AMap location API, an error code of 0 marks a successful fix.
            if (amapLocation != null & amapLocation.getErrorCode() == 0) {
                centerPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (centerPoint != null) {
                    lat = centerPoint.latitude;
                    lon = centerPoint.longitude;
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, 17));
                }
                if(geoCoderSearch == null){
                    geoCoderSearch = new GeocodeSearch(this);
                    geoCoderSearch.setOnGeocodeSearchListener(this);
                }

                // The address label and circle are refreshed for the new centre. The old circle is
                // removed first, so only one stays on the map.
                getAddress(centerPoint);
                if(circleMarker!=null){
                    circleMarker.remove();
                }

                addCircleMarker();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        aMap = null;
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }
    /**
     * Lists the results of the last POI search from the outer poiItems field. The count is 0 while
     * no search has returned.
     */
    public  class PoiItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return poiItems==null?0:poiItems.size();
        }

        @Override
        public Object getItem(int position) {
            return poiItems==null?null:poiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Recycled rows are reused, and only new rows inflate the item layout.
                convertView = getLayoutInflater().inflate(R.layout.poi_layout_item,null);
            }
            TextView title = (TextView)convertView.findViewById(R.id.poi_title);
            TextView address = (TextView)convertView.findViewById(R.id.poi_address);
            PoiItem item = poiItems.get(position);
            if(title != null){
                title.setText(item.getTitle());
            }
            if(address != null){
                // The address line joins the result's district name and snippet.
                address.setText(item.getAdName() + item.getSnippet());
            }
            return convertView;
        }
    }
    /**
     * 纠正设备上传的坐标的偏差
     * 设备上传的是GPS坐标， 需要转换成高德开放平台的坐标
     */
    private void convertDeviceCoordinationToMapCoordination () {
        // A non-empty title means edit mode. Otherwise the user record gives the start point and a
        // known device position overrides it. Only positions marked by isAdd are converted from
        // GPS.
        LatLng deviceMapPoint;
        if (!TextUtils.isEmpty(title)) {
            // A non-empty title only happens when fenceBean was given, so it is non-null
            // on this branch. Coordinates that are missing or not numbers count as 0.
            double fenceLon = 0, fenceLat = 0;
            try {
                fenceLon = Double.valueOf(fenceBean.getLongitude());
                fenceLat = Double.valueOf(fenceBean.getLatitude());
            } catch (Exception e) {
            }
            // Positive fence coordinates are used as stored. isAdd stays as initData left it,
            // which is false in this case.
            if (fenceLon>0 && fenceLat>0) {
                try {
                    lon = Double.valueOf(fenceBean.getLongitude());
                } catch (Exception e) {
                }
                try {
                    lat = Double.valueOf(fenceBean.getLatitude());
                } catch (Exception e) {
                }
            }else
            {
                // The stored fence has no usable centre, so the user record and then the device
                // position are tried. isAdd is forced true, so the result is converted either way.
                try {
                    lon = Double.valueOf(user.longitude);
                } catch (Exception e) {
                }
                try {
                    lat = Double.valueOf(user.latitude);
                } catch (Exception e) {
                }

                if((lon<=0 || lat<=0) && pPos!=null) {
                    try {
                        lat = Double.parseDouble(pPos.getData().getLat());
                        lon = Double.parseDouble(pPos.getData().getLon());
                    } catch (Exception e) {
                    }

                    isAdd=true;
                }

                isAdd=true;
            }
        }else {
            // Create mode: the user's coordinates come first, and any device position replaces
            // them and marks them for conversion.
            try {
                lon = Double.valueOf(user.longitude);
            } catch (Exception e) {
            }
            try {
                lat = Double.valueOf(user.latitude);
            } catch (Exception e) {
            }

            if(pPos!=null)
            {
                try {
                    lat = Double.parseDouble(pPos.getData().getLat());
                    lon = Double.parseDouble(pPos.getData().getLon());
                } catch (Exception e) {
                }
                isAdd=true;
            }
        }
        // Converted or not, the chosen point becomes the camera centre at zoom 17 and the centre
        // of a fresh circle.
        if(isAdd){
            deviceMapPoint = converGaoDe(lat,lon);
        }else {
            deviceMapPoint = new LatLng(lat, lon);
        }
        centerPoint = deviceMapPoint;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        float zoomLevel = mapLevel + 0.2f;
        if (densityDpi < 480){
            zoomLevel = zoomLevel - 1;
        }

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, 17));
        getAddress(centerPoint);
        if(circleMarker!=null){
            circleMarker.remove();
        }
        addCircleMarker();
    }
    /**
     * Marks the source as GPS and returns the point in map coordinates. If setting the point
     * fails, the error is printed and the conversion still runs.
     */
    private LatLng converGaoDe(double lat,double lng){
        CoordinateConverter converter  = new CoordinateConverter(this);
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 LatLng类型
        LatLng mpoint = new LatLng(lat,lng);
        try {
            converter.coord(mpoint);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
// 执行转换操作
        return converter.convert();
    }
    /**
     * 逆地理编码查询中心点的地址
     *
     * @param centerPoint
     */
    public void getAddress(final LatLng centerPoint){
        // Asks for the address within 200 m of the point in AMap coordinates. The answer arrives
        // later in onRegeocodeSearched, and geoCoderSearch must already exist.
        LatLonPoint point = new LatLonPoint(centerPoint.latitude,centerPoint.longitude);

        RegeocodeQuery query = new RegeocodeQuery(point, 200,GeocodeSearch.AMAP);
        geoCoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }



    @Override
    public void onClick(View view) {
        // One handler serves the toolbar, the bottom bar, the dialog buttons registered in
        // showBottomDialog, the search button and the close button of the result list.
        if (view.getId()== R.id.iv_electronicsetting_back) {
            //返回
            finish();
        } else if (view.getId()== R.id.electronic_setting_save) {
            //保存
            String name = etElectronicName.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                if(name.length() > 15) {
                    showToast(getStr(R.string.please_control_the_name));
                    return;
                }
                if (radius != 0) {
                    for (int i = 0; i < mFences.size(); i++) {
                        LatLng pt = new LatLng(mFences.get(i).gps.latitude, mFences.get(i).gps.longitude);
                        double distance = AMapUtils.calculateLineDistance(pt, centerPoint);
                        // Two circles overlap when the distance between their centres is less than
                        // the sum of their radii. For example, a fence of r = 300 that is 500 m
                        // away rejects radius 250 (500 < 550) but accepts 150 (500 < 450 is
                        // false).
                        if (distance < mFences.get(i).r + radius) {
                            // 重叠
                            Toast.makeText(this, getString(R.string.efence_is_overlay_title) + mFences.get(i).name + getString(R.string.over_lay), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Tags go back on the name after a tab, in the same form initData strips, so
                    // the fence stays marked as home or school.
                    if(isHome){
                        name+="\t"+ getStr(R.string.home);
                    }
                    if(isSchool){
                        name+="\t"+ getStr(R.string.school);
                    }

                    double longitude = centerPoint.longitude;
                    double latitude = centerPoint.latitude;

                    // A stored fence with a positive numeric id is updated by id. Otherwise the
                    // fence is created with an empty id.
                    if (fenceBean != null && Integer.parseInt(fenceBean.getId()) > 0) {
                        RollerSkatesService.setFence(ParamsHelper.buildSetFence(serial_no, String.valueOf
                                (fenceBean.getId()), name, String.valueOf(longitude), String.valueOf
                                (latitude), String.valueOf(radius)), new RollerSkatesService.ServiceCallBack() {
                            @Override
                            public void onSuccess(RollerSkatesService.HttpResult result) {
                                BaseResult baseResult = (BaseResult) result.getOb();
                                setFenceResult(baseResult);
                            }

                            @Override
                            public void onError(String strResult , Throwable throwable) {
                                showToast(getStr(R.string.net_error));
                            }
                        });

                        if (setFence != null) {
                            setFenceData();
                        }
                    } else {
                        // Create request. On success setDeviceFenceResult reports the new fence
                        // and closes the screen.
                        RollerSkatesService.setDeviceFence(ParamsHelper.buildSetFence(serial_no, "", name, String.valueOf(longitude), String.valueOf(latitude), String.valueOf(radius)), new RollerSkatesService.ServiceCallBack() {
                            @Override
                            public void onSuccess(RollerSkatesService.HttpResult result) {
                                BaseResult baseResult = (BaseResult) result.getOb();
                                setDeviceFenceResult(baseResult);
                            }

                            @Override
                            public void onError(String strResult, Throwable throwable) {
                                showToast(getStr(R.string.net_error));
                            }
                        });

                    }
                } else {
                    showToast(getStr(R.string.range_can_not_be_empty));
                }
            } else {
                showToast(getStr(R.string.name_cannot_be_empty));
            }
        } else if (view.getId()== R.id.electronic_setting_bottom) {
            showBottomDialog();
        } else if (view.getId()== R.id.bt_electronc_cancel) {
            radiusDialog.dismiss();
            electronicSettingBottom.setVisibility(View.VISIBLE);

        } else if (view.getId()== R.id.bt_electronc_save) {
            // The picker holds the radius values themselves, so position 3 yields 300. Clearing
            // preCenter makes the next camera change redraw, and the circle is redrawn at once
            // with the new size.
            radius = (Integer) radiusPicker.getData().get(radiusPicker.getCurrentItemPosition());
            radiusDialog.dismiss();
            electronicSettingBottom.setVisibility(View.VISIBLE);
            electronicSettingDistance.setText(radius + "m");
            preCenter=null;
            getAddress(centerPoint);
            if(circleMarker!=null){
                circleMarker.remove();
            }
            addCircleMarker();

        } else if(view.getId()==R.id.electronic_search){
            // The button stays disabled until onPoiSearched runs. An empty query enables it again
            // at once.
            view.setEnabled(false);
            String name = etElectronicName.getText().toString().trim();
            if(TextUtils.isEmpty(name)){
                showToast(getStr(R.string.search_empty));
                view.setEnabled(true);
            }else{
                LatLonPoint point = new LatLonPoint(centerPoint.latitude,centerPoint.longitude);

                // The name field doubles as the search text. Up to 20 results from the first page
                // are requested within 15 km of the current centre.
                PoiSearch.Query query = new PoiSearch.Query(name,POI_SEARCH_TYPE , "");
                PoiSearch mPoiSearch = new PoiSearch(this, query);
                query.setPageSize(20);// 设置每页最多返回多少条poiitem
                query.setPageNum(0);// 设置查第一页
                mPoiSearch.setBound(new PoiSearch.SearchBound(point, 15000, true));
                mPoiSearch.setOnPoiSearchListener(this);
                mPoiSearch.searchPOIAsyn();// 异步搜索
            }
        }else if(view.getId()== R.id.close_listview){

            // Hides the result list. poiItems keeps the last results.
            if(poi_listview_container!=null){
                poi_listview_container.setVisibility(View.GONE);
            }
        }
    }

    private void proformDeviceFence() {

        // The request runs on the IO scheduler, and its result or error is handled on the main
        // thread.
        setDeviceFence.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(result -> setDeviceFenceResult(result), throwable -> setFenceFailure(throwable));

    }

    final void setDeviceFenceResult(BaseResult baseResult) {

        // A server code of "200" means success. The daemon is told about the fence centre, and the
        // screen closes. Any other code shows the server's message.
        if (baseResult.errcode.equals("200")) {
            double longitude = centerPoint.longitude;
            double latitude = centerPoint.latitude;
            DeviceDaemonService.getInstance().onAddEfence(serial_no,""+longitude,""+latitude);
            showToast(getStr(R.string.save_success));
            finish();

        } else {
            showToast(baseResult.errmsg);
        }

    }

    private void setFenceData() {
        setFence.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(result -> setFenceResult(result), throwable -> setFenceFailure(throwable));
    }

    final void setFenceResult(BaseResult baseResult) {

        // Same as the create result, except that it also asks the daemon to refresh the device's
        // GPS before reporting the fence centre.
        if (baseResult.errcode.equals("200")) {
            DeviceDaemonService.getInstance().getGps(serial_no, null);
            double longitude = centerPoint.longitude;
            double latitude = centerPoint.latitude;
            DeviceDaemonService.getInstance().onAddEfence(serial_no,""+longitude,""+latitude);
            showToast(getStr(R.string.save_success));
            finish();
        } else {

            showToast(baseResult.errmsg);

        }
    }

    final void setFenceFailure(Throwable throwable) {
        // Any request error is reported with the same fixed message.
        showToast(getStr(R.string.please_check_that_the_name_is_correct));
    }


    /*
     * 显示底部选择半径的dialog
     */
    private void showBottomDialog() {

        // Each call builds a new dialog and picker, so the picker starts from the stored fence
        // radius, not from the last choice. The window spans the full screen width and takes the
        // measured height of its content.
        radiusDialog = new Dialog(this, R.style.my_dialog);
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_camera_control, null);
        root.findViewById(R.id.bt_electronc_cancel).setOnClickListener(this);
        root.findViewById(R.id.bt_electronc_save).setOnClickListener(this);
        radiusDialog.setContentView(root);
        radiusPicker = (WheelPicker) root.findViewById(R.id.dialog_size);
        setDialogData();
        // 获得dialog的window窗口
        Window dialogWindow = radiusDialog.getWindow();
        // 设置dialog在屏幕底部
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        root.measure(w, h);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        if (showOnBuild) {
            radiusDialog.show();
        }
        // Dismissing the dialog also cancels it.
        radiusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();

            }
        });
    }

    /**
     * 设置dialog数据
     */
    private void setDialogData() {
        // Radius choices run from 150 to 2500 m in steps of 50, which gives 48 entries.
        list = new ArrayList<>();
        for (int i = 150; i <= 2500; i+=50) {
            list.add(i);

        }
        radiusPicker.setCurved(true);

        radiusPicker.setData(list);
        radiusPicker.setVisibleItemCount(9);

        // A new fence, or one without a radius, opens the picker at position 2, which is 250 m. A
        // stored 300 opens at (300 - 150) / 50 = 3.
        if (fenceBean == null || TextUtils.isEmpty(fenceBean.getRadius())) {
            radiusPicker.setSelectedItemPosition(2);
        } else {
            // The stored radius in metres gives its position in the list above.
            radiusPicker.setSelectedItemPosition((Integer.parseInt(fenceBean.getRadius()) - 150) / 50);

        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the success code. Other codes are ignored without a message, while a success
        // with no address shows the network error.
        if(rCode==1000){
            if(result!=null && result.getRegeocodeAddress()!=null && result.getRegeocodeAddress().getFormatAddress() !=null) {
                String address = result.getRegeocodeAddress().getFormatAddress();
                addCenterPointMarker(address);
                addressTv.setText(address);
            }else{
                showToast(getStr(R.string.net_error));
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    public void addCenterPointMarker(String address) {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        float zoomLevel = mapLevel + 0.2f;
        if (densityDpi < 480){
            zoomLevel = zoomLevel - 1;
        }
    }
    /**
     * Draws a circle of radius metres around centerPoint and keeps the new reference. The caller
     * must remove the previous circle, or both stay on the map.
     */
    public void addCircleMarker(){
        CircleOptions circleoptions =new CircleOptions();
        circleoptions.center(centerPoint);
        circleoptions.radius(radius);
        circleoptions.strokeWidth(10);
        circleoptions.strokeColor(Color.parseColor("#9942D3EF"));

        circleMarker = aMap.addCircle(circleoptions);
    }

    /**
     * A single Toast is reused, so a new message replaces the one showing. Posting to the UI
     * thread lets network callbacks call this method.
     */
    public void showToast(final String msg) {  //不能阻塞线程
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
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click after opening the info window.
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The map's centre is the fence centre, so dragging the map moves the fence.
        centerPoint = cameraPosition.target;

        // Redrawing and reverse geocoding happen only when the centre moved more than 10 m. The
        // distance is measured from the centre of the last redraw, so slow drags add up.
        if(preCenter==null || (preCenter!=null && AMapUtils.calculateLineDistance(centerPoint,preCenter)>10))
        {
            preCenter=centerPoint;
            getAddress(centerPoint);
            if(circleMarker!=null){
                circleMarker.remove();
                aMap.clear();
            }
            addCircleMarker();
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Rebuilds the map setup from scratch once permissions arrive.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        aMap = null;
        init();
    }
    public String getStr(int str){
        return getApplicationContext().getResources().getString(str);
    }

    String mGpsString = "";
    /**
     * One of the other fences parsed from the "gps" extra: its centre, its radius in metres and
     * its name without the tag.
     */
    class FenceParam {
        LatLng gps;
        double r;
        String name;

    }

    /**
     * Filled by initData and read by save for the overlap check.
     */
    ArrayList<FenceParam> mFences = new ArrayList<>();
    /**
     * Created with the activity, so posted work runs on the main thread.
     */
    Handler mHandler = new Handler();
    /**
     * Replaced by each successful POI search and read by the adapter and the item click.
     */
    List<PoiItem> poiItems = null;

    // POI 搜索类别
    private String POI_SEARCH_TYPE = "汽车服务|" +
            "汽车销售|" +
            "//汽车维修|" +
            "摩托车服务|" +
            "餐饮服务|" +
            "购物服务|" +
            "生活服务|" +
            "体育休闲服务|" +
            "医疗保健服务|" +
            "//住宿服务|" +
            "风景名胜|" +
            "商务住宅|" +
            "政府机构及社会团体|" +
            "科教文化服务|" +
            "交通设施服务|" +
            "//金融保险服务|" +
            "公司企业|" +
            "道路附属设施|" +
            "地名地址信息|" +
            "公共设施";

    @Override
    public void onPoiSearched(PoiResult result, int code) {

        // The search button becomes usable again whatever the outcome.
        mSearchBtn.setEnabled(true);


        if(1000==code){
            if(result!=null && result.getQuery() != null){
                // The adapter and click listener are set up only on the first successful search
                // and reused after that.
                if (adapter == null){
                    adapter = new PoiItemAdapter();
                            poi_listview.setAdapter(adapter);
                            poi_listview.setOnItemClickListener(this);
                }
                poiItems = result.getPois();
                // With no results the list is refreshed to empty, but the container is not shown.
                if(poiItems == null || poiItems.size() <= 0){
                    showToast(getStr(R.string.search_no_result));
                    adapter.notifyDataSetChanged();
                }
                else {
                    if(poi_listview_container != null) {
                        poi_listview_container.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }

            }else{
                showToast(getStr(R.string.search_no_result));
            }

        }
        else{
            showToast(getStr(R.string.search_no_result));
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The tapped POI becomes the centre and the camera moves to it at zoom 17. The resulting
        // camera change redraws the circle and fetches the address when the centre moved more than
        // 10 m.
        mHandler.post(new Runnable() {
            public void run() {
                PoiItem item = poiItems.get(position);

                centerPoint = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, 17));
            }
        });

    }

}
