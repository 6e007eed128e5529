/*
 * Screen for adding or editing a memo entry with a title, content, date and time, which it sends
 * to the server through RollerSkatesService.doSchedule. onCreate reads the intent extras into
 * fields before initView fills the widgets from them, so that order matters. The date and time
 * pickers write their choices back into strDate and strTime, and proformScheduler joins these two
 * as "date time" for the request. Type 1 builds add parameters and type 2 builds modify parameters
 * with note_id. A reply with errcode "200" closes the screen with result code 100.
 */
package com.bradavan.mstirling.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.bradavan.mstirling.result.ScheduleResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.smartshoe.R;

import java.util.HashMap;
import java.util.Map;

public class AddScheduleActivity extends AppCompatActivity implements View.OnClickListener {

    protected TextView mTvSave;
    protected ImageView mIvBack;
    private TextView mTvTitle;
    private EditText mEdtContent;
    private EditText mEdtTitle;
    /**
     * month_hist, day_hist and year_hist hold the last date picked in the dialog, so reopening it
     * starts there instead of at strDate.
     */
    private String month_hist;
    private String day_hist;
    /**
     * strDate and strTime are the values sent on save; both start as "" and stay so unless the
     * "date" extra splits into exactly two parts or a picker changes them.
     */
    private String strDate;
    private String strTime;
    private String year_hist;
    private String title;
    private Toast toast;
    /**
     * 1 adds a new entry (the default when the extra is absent) and 2 edits the entry named by
     * note_id.
     */
    private int type;
    private String note_id;
    private String content;
    private String selectDate;
    private TextView mTxStartTime;
    private View mAddStartTime;
    private TextView mTvDate;
    private View mViewDate;
    private String strHour;
    private String strMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schedule);
        // Reset before reading the intent so the fields are never null when the split below does
        // not yield two parts.
        strTime = "";
        strDate = "";
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 1);
            selectDate = intent.getStringExtra("date");
            // Only an edit carries an existing id, title and content to prefill.
            if (type == 2) {
                note_id = intent.getStringExtra("note_id");
                title = intent.getStringExtra("title");
                content = intent.getStringExtra("content");
            }
            // The "date" extra is expected as a date and a time separated by one space, such as
            // "<year>-<month>-<day> 8:30", giving strDate the first part and strTime "8:30".
            String[] fs = selectDate.split(" ");
            if (fs != null && fs.length == 2) {
                strDate = fs[0];
                strTime = fs[1];
            }
        }
        initView();
        initListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_back:
                finish();
                break;
            case R.id.tv_add_save:
                proformScheduler();
                break;
            case R.id.add_layout_alarm_date:
                showDateDialog();
                break;
            case R.id.add_layout_alarm_time:
                showTimeDialog();
                break;
            default:
                break;

        }
    }

    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        // The time row gets its listener in initView instead of here.
        mViewDate.setOnClickListener(this);
    }

    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_add_back);
        mTvSave = (TextView) findViewById(R.id.tv_add_save);
        mTvTitle = (TextView) findViewById(R.id.tv_add_title);
        mTvDate = (TextView) findViewById(R.id.add_alarm_date_value);
        mViewDate = findViewById(R.id.add_layout_alarm_date);
        mEdtContent = (EditText) findViewById(R.id.add_alarm_content);
        mEdtTitle = (EditText) findViewById(R.id.add_alarm_title);

        mAddStartTime = findViewById(R.id.add_layout_alarm_time);
        mTxStartTime = (TextView) findViewById(R.id.add_alarm_start_time_value);

        // Type 2 also prefills both text fields with the values passed in; any other type leaves
        // them empty.
        if (type == 2) {
            mTvTitle.setText("修改备忘录");
            mEdtContent.setText(content);
            mEdtTitle.setText(title);
        } else if (type == 1) {
            mTvTitle.setText("添加备忘录");
        }
        mTvDate.setText(strDate);
        mTxStartTime.setText(strTime);
        mAddStartTime.setOnClickListener(this);
    }

    private void showDateDialog() {
        // strDate must hold three dash-separated numbers here, because both the range end and the
        // default selection parse arr[0], arr[1] and arr[2].
        DatePicker picker = new DatePicker(this, 0);

        String[] arr = strDate.split("-");

        picker.setRangeStart(1970, 1, 1);
        // The range ends 50 years after the current year on the same month and day, so a year of Y
        // allows picks up to Y+50.
        picker.setRangeEnd(Integer.parseInt(arr[0]) + 50, Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));

        if (year_hist != null && month_hist != null && day_hist != null) {
            picker.setSelectedItem(Integer.parseInt(year_hist), Integer.parseInt(month_hist), Integer.parseInt(day_hist));
        } else {
            picker.setSelectedItem(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        }

        picker.setCancelText(R.string.cancel);
        picker.setSubmitText(R.string.determine);
        picker.setSubmitTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setCancelTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no), getResources().getColor(R.color.dazzle_colour_bg_off));
        picker.setLineColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Remembering the parts lets the next showDateDialog reopen at this choice, and
                // strDate is what proformScheduler will send.
                year_hist = year;
                month_hist = month;
                day_hist = day;
                String yearMonthDay = year + "-" + month + "-" + day;
                mTvDate.setText(yearMonthDay);

                strDate = yearMonthDay;
            }
        });
        picker.show();
    }

    void showTimeDialog() {
        // The picker opens at 0:00 unless strTime parses; "" or a value without a colon throws and
        // is swallowed, leaving these defaults.
        int h = 0;
        int m = 0;
        String[] fs = strTime.split(":");
        try {
            // only take the parsed values when both parts are valid
            int hh = Integer.parseInt(fs[0]);
            int mm = Integer.parseInt(fs[1]);
            h = hh;
            m = mm;
        } catch (Exception e) {

        }


        TimePicker picker = new TimePicker(this, 0);
        selectDate.split("-");
        picker.setRangeStart(0, 0);
        picker.setRangeEnd(23, 59);
        picker.setSelectedItem(h, m);
        picker.setCancelText(R.string.cancel);
        picker.setSubmitText(R.string.determine);
        picker.setSubmitTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setCancelTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no), getResources().getColor(R.color.dazzle_colour_bg_off));
        picker.setLineColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                try {
                    // Both parts are zero-padded to two digits, so hour "9" and minute "5" give
                    // "09:05"; a null or empty hour becomes "00" and a null minute becomes "00".
                    String hourMinute = "";
                    if (hour == null || hour.length() == 0)
                        hourMinute = "00:";
                    else {
                        if (hour.length() == 1)
                            hourMinute = "0" + hour + ":";
                        else
                            hourMinute = hour + ":";
                    }

                    if (minute == null)
                        hourMinute += "00";
                    else {
                        if (minute.length() == 1)
                            hourMinute += "0" + minute;
                        else
                            hourMinute += minute;
                    }
                    mTxStartTime.setText(hourMinute);
                    strHour = hour;
                    strMinute = minute;
                    // strTime is the value proformScheduler sends and the next showTimeDialog
                    // parses to preselect the picker.
                    strTime = hourMinute;
                } catch (Exception e) {
                }
            }
        });
        picker.show();
    }

    private void proformScheduler() {

        title = mEdtTitle.getText().toString();

        // A title that is empty or only whitespace blocks the request; content in the same state
        // falls back to the title instead.
        if (title.length() == 0 || title.trim().length() == 0) {
            showToast(getStr(R.string.input_calendar_title));
            return;
        }
        content = mEdtContent.getText().toString();
        if (content.length() == 0 || content.trim().length() == 0) {
            content = title;
        }

        // The date and time are joined with one space, the same form onCreate splits from the
        // "date" extra.
        String dateTime = strDate + " " + strTime;
        Map<String, String> params = new HashMap<>();

        // With a type other than 1 or 2 the request goes out with the empty map created above.
        if (type == 1)
            params = ParamsHelper.addSchedule(title, content, dateTime);
        else if (type == 2)
            params = ParamsHelper.modifySchedule(note_id, title, content, dateTime);

        RollerSkatesService.doSchedule(params, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                ScheduleResult scheduleResult = (ScheduleResult) result.getOb();
                scheduleResult(scheduleResult);
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.net_error));
            }
        });

    }

    private void scheduleResult(ScheduleResult scheduleResult) {
        // Only errcode "200" ends the screen, returning result code 100 with the starting intent;
        // any other code leaves it open without a message.
        if (scheduleResult.errcode.equals("200")) {
            setResult(100, getIntent());
            finish();
        }
    }

    private void failure(Throwable throwable) {
        Log.d("thr", "thr = " + throwable.getMessage());
        showToast(getStr(R.string.net_error));
    }


    /**
     * Posting to the UI thread lets network callbacks call this; the single Toast is reused and
     * its text replaced, so a new message takes the place of the one showing.
     */
    public void showToast(final String msg) {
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

    public String getStr(int str) {
        return getApplicationContext().getResources().getString(str);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
