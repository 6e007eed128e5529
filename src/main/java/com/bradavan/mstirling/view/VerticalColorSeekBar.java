/*
 * A vertical slider that keeps its value as a float from 0 to 100 and maps it linearly onto the
 * track between top() and bottom(). Both ends are inset by thumbRadius from the padding, so the
 * thumb circle stays inside the view at either end. A touch turns the finger's y into a value
 * through progressAt and clamp, stores it, redraws, and calls the listener. onDraw turns the value
 * back into the thumb's y through yOf. The enable flag decides both whether touches are taken and
 * whether the fill and thumb are drawn in colour or in the disabled grey.
 */
package com.bradavan.mstirling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider from 0 (bottom) to 100 (top). The part below the thumb is filled with a
 * colour gradient. Dragging reports OnStateChangeListener with the new progress, and lifting the
 * finger reports onStopTrackingTouch; both pass this view. setProgress moves the thumb without
 * reporting.
 */
public class VerticalColorSeekBar extends View {

    public interface OnStateChangeListener {
        /**
         * Despite its name, this is the callback for each down and move event, with a value
         * already clamped to 0..100 that may have a fraction.
         */
        void OnStateChangeListener(View v, float progress);

        /**
         * Called on up and also on cancel, with the last value set by a down or move.
         */
        void onStopTrackingTouch(View v, float progress);
    }

    private static final int START_COLOR = Color.parseColor("#47D5F1");
    private static final int END_COLOR = Color.parseColor("#1E88E5");
    private static final int DISABLED_COLOR = Color.parseColor("#CCCCCC");

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel sizes fixed at construction from dp: at density 2 the track is 8 px wide and the thumb
     * radius is 18 px.
     */
    private final float trackWidth;
    private final float thumbRadius;

    private float progress = 0;
    private boolean enable = true;
    private OnStateChangeListener listener;

    public VerticalColorSeekBar(Context context) {
        this(context, null);
    }

    public VerticalColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackWidth = 4 * density;
        thumbRadius = 9 * density;
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(trackWidth);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The int is clamped before it is stored, so setProgress(130) stores 100; no listener is
     * called.
     */
    public void setProgress(int progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    /**
     * Turns dragging on or off; a disabled bar is drawn grey and ignores touches.
     */
    public void setDragEnabled(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 with no padding the wanted width is 36 + 4 = 40 px and the wanted height is
        // 216 px; resolveSize lets the parent's spec override either one.
        int w = resolveSize((int) (thumbRadius * 2 + getPaddingLeft() + getPaddingRight()) + 4, widthMeasureSpec);
        int h = resolveSize((int) (thumbRadius * 12), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private float top() {
        return getPaddingTop() + thumbRadius;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    /**
     * Linear map from value to y: with bottom 200 and top 20, a value of 50 gives 200 - 180 * 0.5
     * = 110.
     */
    private float yOf(float progress) {
        return bottom() - (bottom() - top()) * progress / 100f;
    }

    /**
     * The inverse of yOf. A view no taller than its padding plus two thumb radii has a length of
     * zero or less and reads as 0, which avoids dividing by zero. With bottom 200 and top 20, y =
     * 110 gives 50; a y above the top gives more than 100, which is clamped.
     */
    private float progressAt(float y) {
        float length = bottom() - top();
        if (length <= 0) {
            return 0;
        }
        return clamp((bottom() - y) * 100f / length);
    }

    private static float clamp(float p) {
        if (p < 0) {
            return 0;
        }
        if (p > 100) {
            return 100;
        }
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float thumbY = yOf(progress);
        canvas.drawLine(cx, top(), cx, bottom(), trackPaint);
        if (enable) {
            // The gradient is rebuilt on each draw because top() and bottom() follow the current
            // height; it spans the whole track, so a point's colour depends on its place on the
            // track, not on the value.
            fillPaint.setShader(new LinearGradient(cx, bottom(), cx, top(), START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
        } else {
            // The shader must be cleared, or the one left from an enabled draw would hide the grey
            // colour.
            fillPaint.setShader(null);
            fillPaint.setColor(DISABLED_COLOR);
        }
        // The fill runs from the bottom up to the thumb, so at 0 it has no length and only its
        // round cap shows.
        canvas.drawLine(cx, bottom(), cx, thumbY, fillPaint);
        thumbPaint.setColor(enable ? Color.WHITE : DISABLED_COLOR);
        canvas.drawCircle(cx, thumbY, thumbRadius - 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also refuses the down event, so a disabled bar receives no further
        // events of that gesture.
        if (!enable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This keeps a scrolling parent from taking over the vertical drag until up or
                // cancel releases it.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // falls through: a tap moves the thumb as a drag does
            case MotionEvent.ACTION_MOVE:
                // The value comes from the finger's absolute y, not from how far it moved, so the
                // thumb jumps to where the bar is touched.
                progress = progressAt(event.getY());
                invalidate();
                if (listener != null) {
                    listener.OnStateChangeListener(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this, progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
