/*
 * Exercises the calendar screen opened from the dashboard. It adds a note through
 * AddScheduleActivity, sees it in the expandable list and as a dot for today, edits and deletes
 * it, and opens a note while another day is selected. The helpers poll instead of waiting fixed
 * times: notes retries until the list's group count matches, and save fills the title and clicks
 * save. Dots are read by reflection from the calendar view's spots set, whose entries are dates
 * packed as yyyymmdd integers.
 */
package com.bradavan.mstirling.jobs;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradavan.mstirling.activities.AddScheduleActivity;
import com.bradavan.mstirling.activities.HistoryActivity2;
import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.mstirling.view.CalendarView;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Calendar notes: the month's notes with their dots, add (title check), edit, delete. */
public class CalendarNotesTest extends DeviceJobTest {

    private ExpandableListAdapter notes(HistoryActivity2 calendar, int count) {
        ExpandableListView list = calendar.findViewById(R.id.calendar_elist_content);
        // Polls at most 40 times 100 ms, about 4000 ms. A null adapter counts as not ready, and
        // the assert below fails the test if the count never matches.
        for (int i = 0; i < 40 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() != count); i++) {
            host.run(100);
        }
        assertEquals(count, list.getExpandableListAdapter().getGroupCount());
        return list.getExpandableListAdapter();
    }

    private String title(HistoryActivity2 calendar, ExpandableListAdapter a) {
        ExpandableListView list = calendar.findViewById(R.id.calendar_elist_content);
        // Builds group 0, child 0, the only note when the count is 1, with no view to reuse, and
        // reads its title.
        return ((TextView) a.getChildView(0, 0, true, null, list).findViewById(R.id.tv_schedule_child_title)).getText().toString();
    }

    private void save(String title) {
        AddScheduleActivity add = host.runUntil(AddScheduleActivity.class, 3000);
        ((EditText) add.findViewById(R.id.add_alarm_title)).setText(title);
        click(add, R.id.tv_add_save);
    }

    @Test
    public void addEditDeleteNotesWithDots() throws Exception {
        HomeActivity home = openHome(100);
        home.findViewById(R.id.fragment_home_calendar).performClick();
        HistoryActivity2 calendar = host.runUntil(HistoryActivity2.class, 3000);
        notes(calendar, 0);

        click(calendar, R.id.tv_history_save);
        // A single space must be refused with the title prompt, leaving the add screen open.
        save(" ");
        toast(R.string.input_calendar_title, 1000);
        click(host.runUntil(AddScheduleActivity.class, 1000), R.id.tv_add_save);
        save("家长会");
        host.runUntil(HistoryActivity2.class, 3000);
        ExpandableListAdapter a = notes(calendar, 1);
        assertEquals("家长会", title(calendar, a));
        Calendar now = Calendar.getInstance();
        Set<Integer> dots = ReflectionHelpers.getField(calendar.findViewById(R.id.history_calendar), "spots");
        // Calendar.MONTH counts from zero, hence the +1. Month index 2 and day 15 add 300 + 15 to
        // year times 10000.
        assertTrue(dots.contains(now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH)));

        ExpandableListView list = calendar.findViewById(R.id.calendar_elist_content);
        // The child under group 0 has flat position 1, after the group header at 0, so this click
        // opens that note for editing.
        list.performItemClick(a.getChildView(0, 0, true, null, list), 1, 0);
        host.run(300);
        AddScheduleActivity edit = host.runUntil(AddScheduleActivity.class, 3000);
        assertEquals("家长会", ((EditText) edit.findViewById(R.id.add_alarm_title)).getText().toString());
        save("家长会改期");
        host.runUntil(HistoryActivity2.class, 3000);
        // The edited title can arrive after the count is already 1, so the loop retries on the
        // title itself, up to 30 times 100 ms.
        for (int i = 0; i < 30 && !"家长会改期".equals(title(calendar, notes(calendar, 1))); i++) {
            host.run(100);
        }
        assertEquals("家长会改期", title(calendar, notes(calendar, 1)));

        a = notes(calendar, 1);
        // Delete is a view inside the child row. Afterwards the list must reach zero groups and
        // the spots set must be empty.
        a.getChildView(0, 0, true, null, list).findViewById(R.id.tv_schedule_child_delete).performClick();
        notes(calendar, 0);
        assertTrue(((Set<?>) ReflectionHelpers.getField(calendar.findViewById(R.id.history_calendar), "spots")).isEmpty());
    }

    /** Taps a day of the month the calendar shows, where the view draws it. */
    private static void tapDay(View calendar, int day) {
        float density = calendar.getResources().getDisplayMetrics().density;
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday. If the month starts on a Wednesday (4), day 1 is cell 3 and
        // day 10 is cell 12, which is column 12 % 7 = 5 and row 12 / 7 = 1.
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        // x is the middle of one seventh of the width; y is the middle of a 42 dp row below a 74
        // dp band, both scaled by density.
        float x = calendar.getWidth() / 7f * (index % 7 + 0.5f);
        float y = 74 * density + 42 * density * (index / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and point, so the view gets a tap, not a drag; each event
            // is recycled after dispatch.
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            calendar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void noteOpensWithItsOwnDateWhileAnotherDayIsSelected() throws Exception {
        HomeActivity home = openHome(100);
        home.findViewById(R.id.fragment_home_calendar).performClick();
        HistoryActivity2 calendar = host.runUntil(HistoryActivity2.class, 3000);
        notes(calendar, 0);
        click(calendar, R.id.tv_history_save);
        save("家长会");
        host.runUntil(HistoryActivity2.class, 3000);
        ExpandableListAdapter a = notes(calendar, 1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Picks a day other than today: 1, or 2 when today is the first.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        tapDay(calendar.findViewById(R.id.history_calendar), day);
        // The first eight characters of yyyy-MM-dd are the year, month and both dashes; day is 1
        // or 2, so "0" plus day gives the two-digit day.
        assertEquals(today.substring(0, 8) + "0" + day, ((CalendarView) calendar.findViewById(R.id.history_calendar)).getYearAndmonthAndDate());

        ExpandableListView list = calendar.findViewById(R.id.calendar_elist_content);
        list.performItemClick(a.getChildView(0, 0, true, null, list), 1, 0);
        AddScheduleActivity edit = host.runUntil(AddScheduleActivity.class, 3000);
        // The edit screen must show the note's own date, today, not the selected day.
        assertEquals(today, ((TextView) edit.findViewById(R.id.add_alarm_date_value)).getText().toString());
    }
}
