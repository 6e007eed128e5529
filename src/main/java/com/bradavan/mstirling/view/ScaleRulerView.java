/*
 * A draggable ruler that keeps a float value, which slides freely during a drag and snaps to a
 * whole number on release. Touch moves turn pixel distance into units through unitSpace and clamp
 * the result to the range. onDraw places the ticks around the fixed centre from that value.
 * notifyValue reports only changes of the rounded value, and lastReported holds the last number
 * sent.
 */
package com.bradavan.mstirling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler for picking a whole number, e.g. a height in cm. The value under the fixed
 * centre mark is the current one; dragging the ruler left raises it, dragging right lowers it,
 * between the min and max given to initViewParam. Each whole step it passes is reported to the
 * OnValueChangeListener.
 */
public class ScaleRulerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float density;
    /** Distance between two unit ticks, in pixels. */
    private final float unitSpace;

    private float value = 0;
    private float maxValue = 100;
    private float minValue = 0;
    private float lastX;
    /**
     * Integer.MIN_VALUE stands for nothing reported yet, so the first notifyValue always calls the
     * listener.
     */
    private int lastReported = Integer.MIN_VALUE;
    private OnValueChangeListener listener;

    public ScaleRulerView(Context context) {
        this(context, null);
    }

    public ScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        unitSpace = 10 * density;
        tickPaint.setColor(Color.parseColor("#999999"));
        tickPaint.setStrokeWidth(1 * density);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(Color.parseColor("#47D5F1"));
        markPaint.setStrokeWidth(3 * density);
    }

    /**
     * Sets the range and puts defaultValue (kept within the range) under the centre mark. The
     * value is reported to the listener, so its label shows it at once.
     */
    public void initViewParam(float defaultValue, float maxValue, float minValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
        // The default is clamped before rounding, so a default of 250 with a max of 220 starts at
        // 220.
        this.value = Math.round(clamp(defaultValue));
        // Resetting lastReported makes the listener hear the value even when it equals the one
        // reported before.
        lastReported = Integer.MIN_VALUE;
        notifyValue();
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float v) {
        if (v < minValue) {
            return minValue;
        }
        if (v > maxValue) {
            return maxValue;
        }
        return v;
    }

    private void notifyValue() {
        int current = Math.round(value);
        // Only a change of the rounded number is reported: 170.4 reports nothing if 170 was last
        // sent, while 170.6 reports 171.
        if (current != lastReported) {
            lastReported = current;
            if (listener != null) {
                listener.onValueChange(current);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (300 * density), widthMeasureSpec);
        int h = resolveSize((int) (70 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        float longTick = 30 * density;
        float midTick = 22 * density;
        float shortTick = 14 * density;
        // halfUnits is the number of ticks from the centre to an edge, plus one. At density 2 and
        // a 300dp width, centerX is 300px and unitSpace 20px, so halfUnits is 16, and value 170
        // draws ticks 154 to 186, cut to the range.
        int halfUnits = (int) (centerX / unitSpace) + 1;
        int first = (int) Math.max(Math.ceil(minValue), Math.floor(value) - halfUnits);
        int last = (int) Math.min(Math.floor(maxValue), Math.ceil(value) + halfUnits);

        canvas.drawLine(0, top, getWidth(), top, tickPaint);
        for (int i = first; i <= last; i++) {
            // The fractional part of value shifts every tick, so the ruler slides smoothly
            // mid-drag; with value 170.5, tick 171 sits 10px right of the centre at density 2.
            float x = centerX + (i - value) * unitSpace;
            float len;
            // Every tenth tick is long and labelled, every fifth is medium, and the rest are
            // short.
            if (i % 10 == 0) {
                len = longTick;
                canvas.drawText(String.valueOf(i), x, top + longTick + textPaint.getTextSize() + 4 * density, textPaint);
            } else if (i % 5 == 0) {
                len = midTick;
            } else {
                len = shortTick;
            }
            canvas.drawLine(x, top, x, top + len, tickPaint);
        }
        canvas.drawLine(centerX, top, centerX, top + longTick + 6 * density, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) {
                    // This stops a scrolling parent from taking the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger right lowers the value, and one unitSpace of movement is one
                // unit; clamping on each move keeps the value from going past the range.
                value = clamp(value - (event.getX() - lastX) / unitSpace);
                lastX = event.getX();
                notifyValue();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the nearest whole value.
                value = Math.round(value);
                notifyValue();
                invalidate();
                if (getParent() != null) {
                    // Gives touch handling back to the parent once the drag ends.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                // Other actions get the default View handling.
                return super.onTouchEvent(event);
        }
    }
}
