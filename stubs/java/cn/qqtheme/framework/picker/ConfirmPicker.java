/**
 * Stand-in for AndroidPicker's common picker base (cn.qqtheme.framework; its wheel views aren't
 * available here): a picker is an AlertDialog holding Android NumberPickers, with a cancel button
 * and a submit button that hands the picked values to the subclass. Colours go to the buttons and,
 * from Android 10 on, to the wheels' text; the wheels have no divider colour to set.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class ConfirmPicker {
    protected final Activity activity;
    private CharSequence submitText = "确定";
    private CharSequence cancelText = "取消";
    private Integer submitTextColor;
    private Integer cancelTextColor;
    private Integer textColor;

    protected ConfirmPicker(Activity activity) {
        this.activity = activity;
    }

    public void setSubmitText(int textRes) {
        submitText = activity.getString(textRes);
    }

    public void setCancelText(int textRes) {
        cancelText = activity.getString(textRes);
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    /** The selected item's colour is used for the wheels' text; NumberPicker has only one. */
    public void setTextColor(int focusColor, int normalColor) {
        textColor = focusColor;
    }

    /** NumberPicker's divider has no settable colour. */
    public void setLineColor(int color) {
    }

    public void show() {
        View content = makeContentView();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit();
                    }
                })
                .create();
        dialog.show();
        if (submitTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitTextColor);
        }
        if (cancelTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelTextColor);
        }
    }

    /** Builds the wheels, set to the selected values. */
    protected abstract View makeContentView();

    /** Reports the wheels' values to the listener. */
    protected abstract void onSubmit();

    protected NumberPicker newWheel() {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (textColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(textColor);
        }
        return wheel;
    }

    protected View row(NumberPicker... wheels) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker wheel : wheels) {
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /** Shows min..max zero-padded to the given width and selects wanted, kept within the range. */
    protected static void setRange(NumberPicker wheel, int min, int max, int width, int wanted) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = pad(min + i, width);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(min, Math.min(max, wanted)));
    }

    protected static String pad(int value, int width) {
        String s = String.valueOf(value);
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }
}
