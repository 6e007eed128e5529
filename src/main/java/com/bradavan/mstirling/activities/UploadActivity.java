/*
 * Lets the user pick one of five upload modes, coded "1" to "5", for the device whose serial is
 * kept in preferences, and marks the chosen row with a check image. The shown mode comes first
 * from the user record and the per-device preference, and is replaced whenever the device service
 * reports a mode through updateUploadMode. A row click stores its code in selectedMode, and
 * proformData sends it to the server and then straight to the device service when one is running.
 * On success the code is saved to the user record and the preference, and the screen closes.
 */
package com.bradavan.mstirling.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import javax.annotation.Nullable;

public class UploadActivity extends SupperActivity implements View.OnClickListener, DeviceDaemonService.iUploadModeCallBack {

    private static final String TAG = "UploadActivity";
    protected ImageView mUploadBackIv;
    protected RelativeLayout mUploadOne;
    protected RelativeLayout mUploadThree;
    protected RelativeLayout mUploadTen;
    protected RelativeLayout mUploadPerHour;
    protected RelativeLayout mUploadPerDay;
    /**
     * Check images for the one, three and ten rows, with hour and day below; each mode code "1" to
     * "5" is shown by exactly one of them.
     */
    protected ImageView mUploadOneTv;
    protected ImageView mUploadThreeTv;
    protected ImageView mUploadTenTv;
    /**
     * Code of the row last clicked; only proformData and the server reply handled by upLoadResult
     * read it, and proformData is only called from onClick after this is set.
     */
    private String selectedMode;
    /**
     * Code whose check is shown; it starts empty, so no row is checked until initData or
     * updateUploadMode sets it.
     */
    private String shownMode = "";
    private User currentUser;
    protected ImageView mUploadHourTv;
    protected ImageView mUploadDayTv;
    /**
     * Device serial read from the "serial_no" preference in both onCreate and initData; it keys
     * the user record, the server and device requests, and the "_uploadmode" preference.
     */
    private String serial_no = null;
    private String type = "type";

    @Override
    protected void initData() {
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
        // This per-device key is written with each mode set or reported (proformData, upLoadResult,
        // updateUploadMode). A non-empty value here overrides the user record's upload_type.
        String preference_value = PreferencesUtil.getString(getApplicationContext(), serial_no + "_uploadmode", "");
        currentUser = User.getUserById(serial_no);
        // With an empty upload_type no check is made visible, whatever the preference holds.
        if (!TextUtils.isEmpty(currentUser.upload_type)) {
            shownMode = currentUser.upload_type;
            // The preference wins when it is non-empty and differs, so upload_type "2" with
            // preference "4" shows "4"; otherwise a stored "0" is shown as "1", so upload_type "0"
            // with an empty preference checks the one row.
            if (!(preference_value.length() <= 0 || preference_value.equals(shownMode))) {
                shownMode = preference_value;
            } else if (shownMode.equals("0")) {
                shownMode = "1";
            }
            // A code outside "1" to "5" matches no branch and makes no check visible.
            if (shownMode.equals("1")) {
                mUploadOneTv.setVisibility(View.VISIBLE);
            } else if (shownMode.equals("2")) {
                mUploadThreeTv.setVisibility(View.VISIBLE);
            } else if (shownMode.equals("3")) {
                mUploadTenTv.setVisibility(View.VISIBLE);
            } else if (shownMode.equals("4")) {
                mUploadHourTv.setVisibility(View.VISIBLE);
            } else if (shownMode.equals("5")) {
                mUploadDayTv.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Back does not return early, but its id matches none of the row branches below, so only
        // finish runs.
        if (v.getId() == R.id.upload_back_iv) {
            finish();
        }
        // Mode codes in row order are one "1", three "2", ten "3", hour "4", day "5". The code
        // must be set in selectedMode before proformData, which reads that field.
        if (v.getId() == R.id.upload_one) {
            selectedMode = "1";
            proformData();
        } else if (v.getId() == R.id.upload_three) {
            selectedMode = "2";
            proformData();
        } else if (v.getId() == R.id.upload_ten) {
            selectedMode = "3";
            proformData();
        } else if (v.getId() == R.id.upload_1hour) {
            selectedMode = "4";
            proformData();
        } else if (v.getId() == R.id.upload_1day) {
            selectedMode = "5";
            proformData();
        }
    }

    /**
     *
     * @param strSn 设备的序列号
     * @param mode   上传模式，限定在 1~5 之间
     */
    @Override
    public void updateUploadMode(String strSn, final int mode) {
        // The work is posted to the App handler rather than run on the calling thread, and reports
        // for any serial other than serial_no are dropped.
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (strSn != null && serial_no != null && strSn.equals(serial_no)) {
                    // Out-of-range modes are clamped, so 0 or a negative becomes 1 and 7 becomes
                    // 5, and one of the five checks always ends up visible.
                    int upload_mode = mode;
                    if (upload_mode < 1) {
                        upload_mode = 1;
                    }
                    else if (upload_mode > 5) {
                        upload_mode = 5;
                    }
                    // The user record is re-read by the reported serial. With no record, only the
                    // stored mode and the checks are updated.
                    currentUser = User.getUserById(strSn);
                    if (currentUser != null) {
                        currentUser.upload_type = upload_mode + "";
                        currentUser.save();
                    }
                    shownMode = upload_mode + "";
                    // The preference is written even when there is no user record, so a later
                    // initData can prefer it over an older upload_type.
                    PreferencesUtil.putString(getApplicationContext(), serial_no + "_uploadmode", shownMode);
                    // All five checks are hidden first, so only the reported mode's check stays
                    // visible.
                    mUploadOneTv.setVisibility(View.INVISIBLE);
                    mUploadThreeTv.setVisibility(View.INVISIBLE);
                    mUploadTenTv.setVisibility(View.INVISIBLE);
                    mUploadHourTv.setVisibility(View.INVISIBLE);
                    mUploadDayTv.setVisibility(View.INVISIBLE);
                    if (shownMode.equals("1")) {
                        mUploadOneTv.setVisibility(View.VISIBLE);
                    } else if (shownMode.equals("2")) {
                        mUploadThreeTv.setVisibility(View.VISIBLE);
                    } else if (shownMode.equals("3")) {
                        mUploadTenTv.setVisibility(View.VISIBLE);
                    } else if (shownMode.equals("4")) {
                        mUploadHourTv.setVisibility(View.VISIBLE);
                    }else if (shownMode.equals("5")) {
                        mUploadDayTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Sends the mode in selectedMode both to the server and, when it exists, to the device service.
     * Either path may save, toast and close the screen.
     */
    private void proformData() {
        //联网设置上传模式
        RollerSkatesService.setDeviceUpLoadType(
                ParamsHelper.setUploadType(serial_no, selectedMode),
                new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult result) {
                        // The payload is cast to BaseResult, and upLoadResult then chooses between
                        // saving and an error toast by its errcode.
                        BaseResult baseResult = (BaseResult) result.getOb();
                        upLoadResult(baseResult);
                    }

                    @Override
                    public void onError(String strResult, Throwable t) {
                        // A transport error only toasts; the stored mode and the checks stay as
                        // they were.
                        failure(t);
                    }
                });

        // 通过设备服务设置上传模式
        if (DeviceDaemonService.getInstance() != null) {
            // This branch runs right after the server request is sent, without waiting for its
            // reply.
            try {
                // Any exception in this block, such as a code that fails to parse, skips the
                // remaining steps without a message.
                int mode = Integer.parseInt(selectedMode);
                DeviceDaemonService.getInstance().setUploadMode(mode, serial_no);
                showToast(getStr(R.string.successful_modification));
                currentUser.upload_type = selectedMode;
                currentUser.save();
                PreferencesUtil.putString(getApplicationContext(), serial_no + "_uploadmode", selectedMode);
                // finish is posted to run 200 ms later instead of being called at once.
                App.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            } catch (Exception e) {

            }
        }
    }

    private void upLoadResult(BaseResult baseResult) {
        // Only errcode "200" counts as success; any other code shows errmsg and keeps the screen
        // open.
        if (baseResult.errcode.equals("200")) {
            showToast(getStr(R.string.successful_modification));
            currentUser.upload_type = selectedMode;
            currentUser.save();
            PreferencesUtil.putString(getApplicationContext(), serial_no + "_uploadmode", selectedMode);
            finish();
        } else {
            showToast(baseResult.errmsg);
            // Restores the check for the mode in shownMode, which a click does not change.
            viweGone();
            // A shownMode outside "1" to "5", such as the initial empty string, matches no case,
            // so no check is made visible here.
            switch (shownMode) {
                case "1":
                    mUploadOneTv.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    mUploadThreeTv.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    mUploadTenTv.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    mUploadHourTv.setVisibility(View.VISIBLE);
                    break;
                case "5":
                    mUploadDayTv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void failure(Throwable t) {
        // proformData's onError routes here; it only toasts and leaves the stored mode and the
        // checks unchanged.
        showToast(getStr(R.string.modify_failed));
    }


    /**
     * Hides the one, three and ten checks with GONE, whereas updateUploadMode hides checks with
     * INVISIBLE.
     */
    private void viweGone() {
        mUploadOneTv.setVisibility(View.GONE);
        mUploadThreeTv.setVisibility(View.GONE);
        mUploadTenTv.setVisibility(View.GONE);

    }
    @Override
    protected void initListener() {
        // Every row shares this activity as its listener, and onClick tells them apart by view id.
        mUploadBackIv.setOnClickListener(this);
        mUploadOne.setOnClickListener(this);
        mUploadThree.setOnClickListener(this);
        mUploadTen.setOnClickListener(this);
        mUploadPerHour.setOnClickListener(this);
        mUploadPerDay.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // initData, initListener and updateUploadMode all use these fields without null checks, so
        // they must be bound before any of those run.
        mUploadBackIv = ((ImageView) findViewById(R.id.upload_back_iv));
        mUploadOne = ((RelativeLayout) findViewById(R.id.upload_one));
        mUploadThree = ((RelativeLayout) findViewById(R.id.upload_three));
        mUploadTen = ((RelativeLayout) findViewById(R.id.upload_ten));
        mUploadPerHour = ((RelativeLayout) findViewById(R.id.upload_1hour));
        mUploadPerDay = ((RelativeLayout) findViewById(R.id.upload_1day));
        mUploadOneTv = ((ImageView) findViewById(R.id.upload_one_tv));
        mUploadThreeTv = ((ImageView) findViewById(R.id.upload_three_tv));
        mUploadTenTv = ((ImageView) findViewById(R.id.upload_ten_tv));
        mUploadHourTv = ((ImageView) findViewById(R.id.upload_1hour_tv));
        mUploadDayTv = ((ImageView) findViewById(R.id.upload_1day_tv));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serial_no is read here as well as in initData, so the getUploadMode request below
        // targets the current device.
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
        if (DeviceDaemonService.getInstance() != null) {
            // The callback is registered before the mode is requested, so the service's reply can
            // reach updateUploadMode.
            DeviceDaemonService.getInstance().setUploadModeCallback(this);
            DeviceDaemonService.getInstance().getUploadMode(serial_no);
        }
    }

    @Override
    protected void onDestroy() {
        if (DeviceDaemonService.getInstance() != null) {
            // The callback is removed before super.onDestroy, so the service no longer holds this
            // closing screen as its callback.
            DeviceDaemonService.getInstance().removeUploadModeCallback();
        }
        super.onDestroy();
    }
}
