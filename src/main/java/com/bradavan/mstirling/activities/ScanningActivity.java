/*
 * QR-code scanner screen that reads a serial number with the camera or lets the user switch to
 * manual entry. The camera runs only while CAMERA permission is held. requestCodeQRCodePermissions
 * asks for it through EasyPermissions, whose result comes back via onRequestPermissionsResult and
 * onPermissionsGranted. onStart restarts the camera and onStop stops it. The "scanning" extra,
 * kept in launchSource, decides where the back arrow leads and is passed on to
 * SerialNumberActivity as "serial".
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ScanningActivity extends SupperActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, QRCodeView.Delegate {
    protected RelativeLayout scanningSerialNumber;
    private Intent intent;
    private ImageView back;
    private ZXingView qrCodeView;
    private static final int REQUEST_CODE_QR_CODE_PERMISSIONS = 1;
    /**
     * Read from the "scanning" extra, 0 when absent. Values 0 and 1 choose the back destination,
     * and the value is forwarded unchanged as "serial".
     */
    private int launchSource;
    protected TextView scanningText;

    @Override
    protected void initData() {
        launchSource = getIntent().getIntExtra("scanning", 0);
        qrCodeView.setDelegate(this);
        requestCodeQRCodePermissions();
    }

    @Override
    protected void initListener() {
        scanningSerialNumber.setOnClickListener(this);

        back.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        scanningSerialNumber = (RelativeLayout) findViewById(R.id.rl_scanning_serial_number);
        back = (ImageView) findViewById(R.id.iv_scanning_back);
        qrCodeView = (ZXingView) findViewById(R.id.zxing_view);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scanning_activity;
    }

    @Override
    public void onClick(View v) {
        // Manual entry: stops the camera and opens SerialNumberActivity without storing a scanned
        // value.
        if (v.getId() == R.id.rl_scanning_serial_number) {
            qrCodeView.stopCamera();
            intent = new Intent(this, SerialNumberActivity.class);
            intent.putExtra("serial", launchSource);
            startActivity(intent);
            finish();

        } else if (v.getId() == R.id.iv_scanning_back) {
            qrCodeView.stopCamera();
            // Only 0 and 1 have a destination; any other launchSource just stops the camera and
            // stays on this screen.
            if (launchSource == 0) {
                startNewActivity(SelectStatusActivity.class, true);
            } else if (launchSource == 1) {
                intent = new Intent(this, EquipmentListActivity.class);
                intent.putExtra("equipment", 0);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * onStop stops the camera, so coming back to the screen starts it again (once the camera is
     * allowed; the first start is made by initData or onPermissionsGranted).
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            qrCodeView.startSpot();
            qrCodeView.startCamera();
        }
    }

    @Override
    protected void onStop() {
        qrCodeView.stopCamera();
        super.onStop();
    }

    //权限的框架
    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // The hint text is shown with the permission request. The camera starts later in
            // onPermissionsGranted once the user allows it.
            EasyPermissions.requestPermissions(this, getString(R.string.scanner_permission_hint), REQUEST_CODE_QR_CODE_PERMISSIONS, perms);
        } else {
            qrCodeView.startSpot();
            qrCodeView.startCamera();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // The decoded text is stored under "scanning_serial_no" before SerialNumberActivity opens.
        PreferencesUtil.putString(getApplicationContext(),"scanning_serial_no", result);

        intent = new Intent(this, SerialNumberActivity.class);
        intent.putExtra("serial", launchSource);
        startActivity(intent);
        finish();

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showToast(getStr(R.string.open_camera_error));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        qrCodeView.startSpot();
        qrCodeView.startCamera();
    }

    /**
     * Denial leaves the camera stopped; the manual-entry and back buttons still work.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
