/**
 * Stand-in for the aigestudio WheelPicker view (its curved wheel view isn't available here): an
 * Android NumberPicker that shows the items of setData (by toString) and selects them by
 * position. NumberPicker always shows three rows and draws flat, so the visible count and curve
 * settings change nothing.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {
    private List data = new ArrayList();

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setData(data);
    }

    public void setData(List data) {
        this.data = data;
        String[] labels = new String[Math.max(1, data.size())];
        labels[0] = "";
        for (int i = 0; i < data.size(); i++) {
            labels[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setWrapSelectorWheel(false);
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    /** Positions outside the data are moved to the nearest end. */
    public void setSelectedItemPosition(int position) {
        setValue(Math.max(0, Math.min(getMaxValue(), position)));
    }

    public void setVisibleItemCount(int count) {
    }

    public void setCurved(boolean curved) {
    }
}
