/*
 * Edits the device's sleep schedule: an on/off switch plus a start and end time picked on four
 * hour and minute wheels. initData reads the stored switch and times from the local User, shows
 * them and fills the wheels. The switch image toggles only isopen and the panel on screen. Save
 * sends either both times as "HHmm" with switch "1", or empty times with "0". On a "200" reply the
 * same values are written to the User record and the screen closes; otherwise the server's message
 * is shown.
 */
package com.bradavan.mstirling.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import java.util.ArrayList;
import java.util.List;

public class SleepModeActivity extends SupperActivity implements View.OnClickListener {
    private static final String TAG = "SleepModeActivity";
    protected ImageView sleepModeBackIv;
    protected TextView sleepModeSave;
    protected ImageView sleepFenceIv;
    private RelativeLayout sleepFenceMode;
    private WheelPicker startHourWheel;
    private WheelPicker startMinuteWheel;
    private WheelPicker endHourWheel;
    private WheelPicker endMinuteWheel;

    private List<String> data_minutes;
    private List<String> list_hours;
    private String start_hour;
    private String start_minute;
    private String end_hour;
    private String end_minute;
    private User user;
    private String serial_no;
    /**
     * mode, start and end hold the values last sent. They are set in the success callback so that
     * sleepResult stores exactly what the server accepted.
     */
    private String mode;
    private String start;
    private String end;
    /**
     * The switch state shown on screen; it is stored only after the server accepts a save.
     */
    private boolean isopen = false;
    @Override
    protected void initData() {
        // Order matters. getSwitchData loads user, which restoringData reads. The wheels need
        // their data from setWheelData before positions can be selected.
        getSwitchData();
        setSwitch(isopen);
        setWheelData();
        restoringData();
    }

    private void restoringData() {
        // Stored times are "HHmm" (as saved) or "HH:mm" (the record's defaults): the first two
        // characters are the hour, the last two the minute. The wheels list 00–23 and 00–59 in
        // order, so the parsed number is the index, e.g. "2130" selects hour 21 and minute 30.
        String startTiem = user.sleep_stime;
        String endTiem = user.sleep_etime;
        // An empty time leaves its wheels at their default position. This is what happens after a
        // save with the switch off, because that save stores empty times.
        if(!TextUtils.isEmpty(startTiem)){
            String start_hours = startTiem.substring(0,2);
            String start_minute = startTiem.substring(startTiem.length() - 2);
            startHourWheel.setSelectedItemPosition(Integer.parseInt(start_hours));
            startMinuteWheel.setSelectedItemPosition(Integer.parseInt(start_minute));
        }

        if(!TextUtils.isEmpty(endTiem)){
            String end_hour = endTiem.substring(0,2);
            String end_minute = endTiem.substring(endTiem.length() - 2);
            endHourWheel.setSelectedItemPosition(Integer.parseInt(end_hour));
            endMinuteWheel.setSelectedItemPosition(Integer.parseInt(end_minute));
        }

    }

    /**
     * 读取本地保存的开关状态
     */
    private void getSwitchData() {
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
        user = User.getUserById(serial_no);
        if (!TextUtils.isEmpty(user.sleep_switch)) {
            // Zero means off and any other number means on. Integer.parseInt throws
            // NumberFormatException for a non-numeric string.
            int sw = Integer.parseInt(user.sleep_switch);
            if (sw == 0) {
                isopen = false;
            } else {
                isopen = true;
            }
        } else {
            isopen = false;
        }
    }

    private void setWheelData() {
        data_minutes = new ArrayList<>();
        // Values are zero-padded to two characters, so a wheel's position equals its number and
        // hour plus minute always join into four characters, e.g. "07" + "05" gives "0705".
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                data_minutes.add("0" + i);
            } else {
                data_minutes.add("" + i);
            }
        }
        list_hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                list_hours.add("0" + i);
            } else {
                list_hours.add("" + i);
            }
        }
        startHourWheel.setData(list_hours);
        startHourWheel.setVisibleItemCount(3);
        startMinuteWheel.setData(data_minutes);
        startMinuteWheel.setVisibleItemCount(3);
        endHourWheel.setData(list_hours);
        endHourWheel.setVisibleItemCount(3);
        endMinuteWheel.setData(data_minutes);
        endMinuteWheel.setVisibleItemCount(3);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sleep_mode_back_iv) {
            finish();
        } else if (v.getId() == R.id.sleep_mode_save) {
            // getData returns an untyped list, hence the casts. The wheel values are read even
            // when the switch is off, but they are sent only when it is on.
            start_hour = (String) startHourWheel.getData().get(startHourWheel.getCurrentItemPosition());
            start_minute = (String) startMinuteWheel.getData().get(startMinuteWheel.getCurrentItemPosition());
            end_hour = (String) endHourWheel.getData().get(endHourWheel.getCurrentItemPosition());
            end_minute = (String) endMinuteWheel.getData().get(endMinuteWheel.getCurrentItemPosition());
            if(isopen) {
                proformSleepMode(serial_no, start_hour + start_minute, end_hour + end_minute, "1");
            }else{
                proformSleepMode(serial_no, "", "", "0");
            }
        } else if (v.getId() == R.id.sleep_fence_iv) {
            // Toggling changes only the screen and isopen; the device is updated only when save is
            // pressed.
            isopen = !isopen;
            setSwitch(isopen);
        }
    }

    private void setSwitch(boolean bl) {
        if (bl) {
            sleepFenceIv.setImageDrawable(getResources().getDrawable(R.mipmap.fence_bt_open));
            sleepFenceMode.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift
            // when the switch toggles.
            sleepFenceMode.setVisibility(View.INVISIBLE);
            sleepFenceIv.setImageDrawable(getResources().getDrawable(R.mipmap.fence_bt_off));
        }
    }




    private void proformSleepMode(String sn, final String startTime, final String endTime, final String sleepSwitch) {
        RollerSkatesService.setDeviceSleepType(ParamsHelper.buildSetSleep(sn, startTime, endTime, sleepSwitch), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                mode = sleepSwitch;
                start = startTime;
                end = endTime;
                BaseResult baseResult = (BaseResult) result.getOb();
                sleepResult(baseResult);
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                // The throwable is handed to failure; this method itself does not store anything
                // or close the screen.
                failure(throwable);
            }
        });
    }

    private void sleepResult(BaseResult baseResult) {
        if (baseResult.errcode.equals("200")) {
            showToast(getStr(R.string.successful_modification));
            // The record is fetched again by serial number instead of using the user field. The
            // stored switch and times become exactly the strings that were sent.
            User user = User.getUserById(serial_no);
            user.sleep_switch = mode;
            user.sleep_stime = start;
            user.sleep_etime = end;
            user.save();
            finish();
        } else {
            // On any other code the stored values stay as they were and the screen stays open.
            showToast(baseResult.errmsg);
        }
    }

    @Override
    protected void initListener() {
        sleepModeBackIv.setOnClickListener(this);
        sleepModeSave.setOnClickListener(this);
        sleepFenceIv.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        sleepModeBackIv = (ImageView) findViewById(R.id.sleep_mode_back_iv);
        sleepModeSave = (TextView) findViewById(R.id.sleep_mode_save);
        sleepFenceIv = (ImageView) findViewById(R.id.sleep_fence_iv);
        sleepFenceMode = (RelativeLayout) findViewById(R.id.rl_sleep_mode);
        startHourWheel = (WheelPicker) findViewById(R.id.sleep_left_left);
        startMinuteWheel = (WheelPicker) findViewById(R.id.sleep_left_right);
        endHourWheel = (WheelPicker) findViewById(R.id.sleep_right_left);
        endMinuteWheel = (WheelPicker) findViewById(R.id.sleep_right_right);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_mode;
    }
}
