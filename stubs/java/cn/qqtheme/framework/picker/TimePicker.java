/**
 * Stand-in for AndroidPicker's TimePicker (24-hour mode): a dialog with hour and minute wheels kept
 * within the range set; submit calls onTimePicked with both as two digits (e.g. "07", "05").
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

public class TimePicker extends ConfirmPicker {
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 23;
    private int endMinute = 59;
    private int selectedHour = 0;
    private int selectedMinute = 0;
    private OnTimePickListener listener;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    /** Only the 24-hour mode is used, so the mode is not looked at. */
    public TimePicker(Activity activity, int mode) {
        super(activity);
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    /** The dialog has no top line to hide. */
    public void setTopLineVisible(boolean visible) {
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeContentView() {
        hourWheel = newWheel();
        minuteWheel = newWheel();
        setRange(hourWheel, startHour, endHour, 2, selectedHour);
        updateMinutes(selectedMinute);
        hourWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMinutes(minuteWheel.getValue());
            }
        });
        return row(hourWheel, minuteWheel);
    }

    private void updateMinutes(int minute) {
        int hour = hourWheel.getValue();
        setRange(minuteWheel, hour == startHour ? startMinute : 0, hour == endHour ? endMinute : 59, 2, minute);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onTimePicked(pad(hourWheel.getValue(), 2), pad(minuteWheel.getValue(), 2));
        }
    }

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }
}
