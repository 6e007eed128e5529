/*
 * Shows a calendar for one month with the schedule notes the server returns for it, listed under
 * the calendar as one expandable group per note. proformSchedulerData fetches a month, and
 * scheduleResult rebuilds the group and child lists, the calendar's date markers and a new
 * adapter. The month is reloaded when the calendar pages, on every resume, and when the add or
 * edit screen returns result code 100. Adding or tapping a note opens AddScheduleActivity with a
 * "date time" string built from the selected calendar date or from the note's own date.
 */
package com.bradavan.mstirling.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavan.mstirling.adapter.DeleteClickListener;
import com.bradavan.mstirling.adapter.ScheduleInfoAdapter;
import com.bradavan.mstirling.common.Constants;
import com.bradavan.mstirling.result.ScheduleData;
import com.bradavan.mstirling.result.ScheduleResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.DateUtils;
import com.bradavan.mstirling.view.CalendarView;
import com.bradavan.mstirling.view.ClickDataListener;
import com.bradavan.smartshoe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

public class HistoryActivity2 extends BaseActivity implements View.OnClickListener, CalendarView.CalendarScorllCallback {

    private CalendarView mCalendarView;
    private ImageView mIvBack;
    private ExpandableListView mListView;
    private TextView mTvAdd;
    private SimpleDateFormat format;
    /**
     * group, child and spotList are cleared and refilled together on each successful fetch. Index
     * i in group is the date of the note stored at child.get(i).get(0).
     */
    private List<Integer> spotList;
    private List<String> group;
    private List<List<ScheduleData>> child;
    private ScheduleInfoAdapter mAdapter;
    private Toast toast;
    /**
     * Starts as the calendar's current date and is replaced with "year-month-day" whenever a day
     * is clicked. It is used as the date part of a new note.
     */
    private String selectDate;
    /**
     * The month currently shown. It is updated on paging so onResume reloads the same month.
     */
    String mStrCalendarMonth = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    private String selectTime;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initDatas();
        initView();
        mCalendarView.setCallBack(HistoryActivity2.this);
        selectDate = mCalendarView.getYearAndmonthAndDate();
        Date d = new Date();
        // Pads the hour and minute to two digits, so 9:07 becomes "09:07".
        selectTime = String.format("%02d:%02d", d.getHours(), d.getMinutes());
        mCalendarView.setOnClickListener(this);
        initListener();
        mStrCalendarMonth = mCalendarView.getYearMonth();
        // The month is loaded here once, and onResume requests it again after its 200 ms delay.
        proformSchedulerData(mStrCalendarMonth);
    }

    private void initDatas() {
        spotList = new ArrayList<>();
        group = new ArrayList<>();
        child = new ArrayList<>();
        format = new SimpleDateFormat("yyyy-MM-dd");
    }

    private void proformSchedulerData(String month) {
        RollerSkatesService.doSchedule(ParamsHelper.getSchedule(month), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                ScheduleResult sr = (ScheduleResult) httpResult.getOb();
                scheduleResult(sr);
            }

            @Override
            public void onError(String s, Throwable throwable) {
                failure(throwable);
            }
        });
    }

    //获取成功
    private void scheduleResult(final ScheduleResult result) {
        // A reply other than "200" is ignored, so the list and markers keep their previous
        // contents.
        if (result.errcode.equals("200")) {
            // The rebuild is posted as a Runnable through a Handler tied to the calling thread's
            // looper, not run inside the callback directly.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    group.clear();
                    child.clear();
                    spotList.clear();
                    ScheduleData[] notes = result.data.notes;
                    // When notes is null the three lists are still cleared, but the calendar
                    // markers and the adapter are left as they were.
                    if (notes != null) {
                        // Markers are added between startSpot and CompleteSpot, so the calendar
                        // gets the full set of note dates from this reply in one batch.
                        mCalendarView.startSpot();
                        for (int i = 0; i < notes.length; i++) {
                            // Each note gets its own group labelled with its date and a one-item
                            // child list. Two notes on the same date therefore appear as two
                            // groups.
                            group.add(notes[i].date);
                            ArrayList<ScheduleData> item = new ArrayList<>();
                            item.add(notes[i]);
                            child.add(item);
                            if (mCalendarView != null) {
                                mCalendarView.addSpotDate(notes[i].date);
                            }
                        }
                        mCalendarView.CompleteSpot();
                        // A new adapter is built on every successful fetch, using the calendar's
                        // current date and week as shown at this moment.
                        mAdapter = new ScheduleInfoAdapter(group, child, HistoryActivity2.this, DateUtils.getStrings(mCalendarView.getYearAndmonthAndDate()), mCalendarView.getNowWeek());
                        mAdapter.setOnDeleteClickListener(new DeleteClickListener() {
                            @Override
                            public void onDeleteClick(int groupPosition, int childPosition) {
                                // The index is checked against child because the lists may have
                                // been rebuilt since the row was drawn.
                                if (groupPosition < child.size()) {
                                    ScheduleData sr = child.get(groupPosition).get(childPosition);
                                    if (sr != null) {
                                        proformDeleteSchedulerData(sr.note_id);
                                    }
                                }
                            }
                        });
                        mListView.setAdapter(mAdapter);
                        for (int i = 0; i < group.size(); i++) {
                            mListView.expandGroup(i);
                        }
                    }
                }
            });
        }
    }

    //删除日程
    private void proformDeleteSchedulerData(String id) {
        // The delete goes through the same doSchedule call, and its reply is handed to
        // scheduleResult. The list and markers are rebuilt from whatever notes that reply carries.
        RollerSkatesService.doSchedule(ParamsHelper.deleteSchedule(id), new RollerSkatesService.ServiceCallBack() {

            @Override
            public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                ScheduleResult sr = (ScheduleResult) httpResult.getOb();
                scheduleResult(sr);
            }

            @Override
            public void onError(String s, Throwable throwable) {
                failure(throwable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode. A child returning 100 triggers a reload of
        // the month currently shown on the calendar.
        switch (resultCode) {
            //修改日程
            case 100:
                proformSchedulerData(mCalendarView.getYearMonth());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_history_back:
                finish();
                break;
            //添加日程
            case R.id.tv_history_save:
                Date d = new Date();
                // The time is taken fresh at each tap, so a new note is dated the selected day at
                // the current clock time.
                selectTime = String.format("%02d:%02d", d.getHours(), d.getMinutes());
                gotoSchedule(Constants.TYPE_SCHEDULE_ADD, selectDate + " " + selectTime, "", "", "");
                break;
            default:
                break;
        }
    }

    /**
     * Edit-only fields (title, content, note_id) are added only for TYPE_SCHEDULE_MODIFY. The add
     * path passes empty strings that are never put into the intent.
     */
    private void gotoSchedule(int type, String curDate, String note_id, String title, String content) {
        Intent it = new Intent(HistoryActivity2.this, AddScheduleActivity.class);
        it.putExtra("date", curDate);
        it.putExtra("type", type);
        if (type == Constants.TYPE_SCHEDULE_MODIFY) {
            it.putExtra("title", title);
            it.putExtra("content", content);
            it.putExtra("note_id", note_id);
        }
        // Request code 100 is used for both adding and editing. onActivityResult reacts to result
        // code 100 from either.
        startActivityForResult(it, 100);
    }


    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mTvAdd.setOnClickListener(this);
        mCalendarView.setClickDataListener(new ClickDataListener() {
            @Override
            public void clickData(String year, String month, String day) {
                selectDate = year + "-" + month + "-" + day;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                if (groupPosition < child.size()) {
                    List<ScheduleData> item = child.get(groupPosition);
                    if (item.size() >= 0) {
                        ScheduleData sr = item.get(0);
                        if (sr != null) {
                            // A date string with a single space keeps its second part as the time.
                            // Any other shape falls back to "00:00" with the first part as the
                            // date.
                            String[] dateAndTime = sr.date.split(" ");
                            String strTime = "00:00";
                            if (dateAndTime != null && dateAndTime.length == 2) {
                                strTime = dateAndTime[1];
                            }
                            gotoSchedule(Constants.TYPE_SCHEDULE_MODIFY, dateAndTime[0] + " " + strTime, sr.note_id, sr.title, sr.content);
                        }
                    }
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });


    }

    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_history_back);
        mTvAdd = (TextView) findViewById(R.id.tv_history_save);
        mCalendarView = (CalendarView) findViewById(R.id.history_calendar);
        mListView = (ExpandableListView) findViewById(R.id.calendar_elist_content);
    }

    @Override
    public void showToast(final String msg) {
        // A single Toast is created once and its text replaced, so rapid messages update the
        // visible toast instead of queueing new ones. Running on the UI thread lets network
        // callbacks call this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(HistoryActivity2.this.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                }
                toast.setText(msg);
                toast.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Length above 4 requires more than a bare year before the month is reloaded, so
                // an empty month string skips the request.
                if (mStrCalendarMonth != null && mStrCalendarMonth.length() > 4) {
                    proformSchedulerData(mStrCalendarMonth);
                }
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getStr(int id) {
        // Resources come from the application context, not the activity.
        return getApplicationContext().getResources().getString(id);
    }

    @Override
    public void onNextMonth(String strMonth) {
        // Stored before fetching so onResume and later reloads request the month the user paged
        // to.
        mStrCalendarMonth = strMonth;
        proformSchedulerData(strMonth);
    }

    @Override
    public void onLastMonth(String strMonth) {
        mStrCalendarMonth = strMonth;
        proformSchedulerData(strMonth);
    }
}
