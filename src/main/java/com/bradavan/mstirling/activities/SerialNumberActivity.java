/*
 * Binds a device by a serial number typed in (or prefilled from the scanner) and attaches the
 * phone's current position to the bind request. onCreate wires the views and asks for location
 * permission. Once permission is held, setUpMap makes this activity the map's location source, and
 * onLocationChanged keeps the latest good fix in mCurLocation. Confirm checks the number, pads
 * 15-digit serials with a leading zero, skips serials already known to DeviceDaemonService and
 * calls bindData with the coordinates. The reply's permission value then chooses between the
 * ordinary-member screen and the administrator setup screen. The MapView's lifecycle methods are
 * forwarded from the activity's own.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.bradavan.mstirling.result.BindData;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import java.util.List;

import javax.annotation.Nullable;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 输入设备条形码界面
 */
public class SerialNumberActivity extends BaseActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks,
        LocationSource,
        AMapLocationListener {
    /**
     * Taken from the serial extra and passed back as scanning when the back icon is used; the
     * hardware back key passes 1 instead.
     */
    private int launchSource;
    private AMap aMap;
    private MapView mapView;
    protected ImageView ivSerialnumberBack;
    protected EditText etSerialnumber;

    protected TextView tvSerialnumber;

    private Intent intent;

    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Last fix with error code 0; it stays null until one arrives, and the bind then sends 0.0
     * coordinates.
     */
    AMapLocation mCurLocation = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serial_number);
        intent = getIntent();
        launchSource = intent.getIntExtra("serial", 0);

        mapView = (MapView) this.findViewById(R.id.map_position);
        // The MapView must get the saved state here; its onResume, onPause and onDestroy are
        // forwarded in the matching activity methods.
        mapView.onCreate(savedInstanceState);

        ivSerialnumberBack = (ImageView) findViewById(R.id.iv_serialnumber_back);
        tvSerialnumber = (TextView) findViewById(R.id.tv_serialnumber);
        etSerialnumber = (EditText) findViewById(R.id.et_serialnumber);

        ivSerialnumberBack.setOnClickListener(this);
        tvSerialnumber.setOnClickListener(this);

        requestCodePermissions();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_serialnumber_back) {
            intent = new Intent(this, ScanningActivity.class);
            intent.putExtra("scanning", launchSource);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.tv_serialnumber) {
            String serialnumber = etSerialnumber.getText().toString().trim();
            if (TextUtils.isEmpty(serialnumber)) {
                showToast(getStr(R.string.serial_number_can_not_be_empty));
            } else {
                // A 15-digit serial becomes 16 digits, so 123456789012345 becomes
                // 0123456789012345, and it is stored under serial_no at once. Other lengths are
                // sent as typed and not stored here.
                if(serialnumber.length()==15){
                    serialnumber="0"+serialnumber;
                    PreferencesUtil.putString(getApplicationContext(), "serial_no", serialnumber);
                }


                // The duplicate check only runs while the daemon instance exists; a known serial
                // shows a toast and sends no request.
                if (DeviceDaemonService.getInstance() != null && serialnumber != null && DeviceDaemonService.getInstance().hasDevices(serialnumber)) {
                    showToast(getStr(R.string.device_has_add));
                    return;
                }

                // Coordinates are sent only when both latitude and longitude are positive;
                // otherwise both stay "0.0".
                String strLat = "0.0";
                String strLng = "0.0";
                if(mCurLocation!=null && mCurLocation.getLatitude() > 0 && mCurLocation.getLongitude() > 0){
                    strLat = mCurLocation.getLatitude() + "";
                    strLng = mCurLocation.getLongitude() + "";
                }

                RollerSkatesService.bindData(ParamsHelper.buildBindData(serialnumber, strLat, strLng), new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult result) {
                        BindData bindData = (BindData) result.getOb();
                        bindDeviceObserable(bindData);
                    }

                    @Override
                    public void onError(String strResult,Throwable throwable){
                        // failure is overridden below, so any bind error shows the
                        // please-scan-again toast.
                        failure(throwable);
                    }
                });
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is consumed and goes to scanning with value
        // 1; repeated back events and all other keys go to the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            intent = new Intent(this, ScanningActivity.class);
            intent.putExtra("scanning", 1);
            startActivity(intent);
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void bindDeviceObserable(BindData bindData) {
        // permission "0" opens the ordinary-member screen with the serial as typed, without
        // padding; any other value takes the administrator path.
        if (bindData.errcode.equals("200")) {
            if (bindData.data.getPermission().equals("0")) {
                Intent it = new Intent();
                it.setClass(this, OrdinaryMembersActivity.class);
                it.putExtra("serial_no",etSerialnumber.getText().toString().trim());
                startActivity(it);
                finish();
            } else {
                String serial_no =etSerialnumber.getText().toString().trim();
                // stored as sent to bind: a 15-digit serial gets its leading zero
                if (serial_no.length() == 15) {
                    serial_no = "0" + serial_no;
                }
                // SelectStatusActivity reads this key in set-baby mode to know which device to
                // update.
                PreferencesUtil.putString(getApplicationContext(), "serial_no", serial_no);
                Intent intent = new Intent(this, AdministratorSetBabyActivity.class);
                intent.putExtra("administrator", 0);
                intent.putExtra("from_bind", true);
                startActivity(intent);
                finish();
            }
        } else {
            showToast(bindData.errmsg);
        }
    }


    @Override
    public void failure(Throwable throwable) {
        showToast(getStr(R.string.please_scan_again));

    }


    @Override
    protected void onResume() {
        mapView.onResume();
        // Any serial the scanner stored is copied into the field and then cleared, so a later
        // resume does not bring the same number back.
        String serial_no =PreferencesUtil.getString(getApplicationContext(), "scanning_serial_no", "");
        etSerialnumber.setText(serial_no);
        PreferencesUtil.putString(getApplicationContext(), "scanning_serial_no", "");
        super.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client and nulls it, so the next activate call builds a
        // new one.
        deactivate();
    }


    /**
     * 启动定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {

        // A client is only created when none exists; a repeated call only replaces the listener.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(30000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();//启动定位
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

    /**
     * 申请定位权限
     */
    private void requestCodePermissions() {
        // Both location permissions are requested with code 1. If they are already granted the map
        // is set up now; otherwise onPermissionsGranted sets it up later.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getStr(R.string.application_needs_location_permissions),
                    1, perms);
        } else {
            setUpMap();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        setUpMap();
    }

    /**
     * On denial nothing happens: the map is never set up, no fix arrives and binds send 0.0
     * coordinates.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap = mapView.getMap();
        // Registering this activity as the location source routes the map's locate requests to
        // activate and deactivate.
        aMap.setLocationSource(this);
        // 隐藏缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 隐藏定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

    }


    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes arriving after deactivate (listener null) or with a non-zero error code are
        // dropped, so mCurLocation only holds successful fixes.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mCurLocation = amapLocation;
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
