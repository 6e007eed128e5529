/**
 * Stand-in for AndroidPicker's DatePicker (year-month-day mode): a dialog with year, month and day
 * wheels kept within the range set; submit calls onDatePicked with the year as four digits and the
 * month and day as two (e.g. "2020", "03", "05").
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Any change on the year or month wheel rebuilds the month and day ranges from the wheels' current
 * values and clamps the old picks into them: moving from 31 March to April leaves day 30, and a
 * leap-year 29 February becomes 28.
 */
public class DatePicker extends ConfirmPicker {
    private int startYear = 1900;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2100;
    private int endMonth = 12;
    private int endDay = 31;
    private int selectedYear = 1900;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private OnYearMonthDayPickListener listener;
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    /** Only the year-month-day mode is used, so the mode is not looked at. */
    public DatePicker(Activity activity, int mode) {
        super(activity);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeContentView() {
        yearWheel = newWheel();
        monthWheel = newWheel();
        dayWheel = newWheel();
        setRange(yearWheel, startYear, endYear, 4, selectedYear);
        updateMonthAndDay(selectedMonth, selectedDay);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonthAndDay(monthWheel.getValue(), dayWheel.getValue());
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
        return row(yearWheel, monthWheel, dayWheel);
    }

    private void updateMonthAndDay(int month, int day) {
        int year = yearWheel.getValue();
        setRange(monthWheel, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12, 2, month);
        month = monthWheel.getValue();
        int lastDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int minDay = year == startYear && month == startMonth ? startDay : 1;
        int maxDay = year == endYear && month == endMonth ? Math.min(endDay, lastDay) : lastDay;
        setRange(dayWheel, minDay, maxDay, 2, day);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onDatePicked(pad(yearWheel.getValue(), 4), pad(monthWheel.getValue(), 2),
                    pad(dayWheel.getValue(), 2));
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
