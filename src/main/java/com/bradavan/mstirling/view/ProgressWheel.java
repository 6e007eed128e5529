/*
 * Draws a full faint ring and, while spinning, a 90° arc whose angle comes from the time since
 * startSpinning, taken modulo one turn. Each onDraw requests the next frame, so the motion needs
 * no animator. onSizeChanged fits the square drawing bounds to the padded area.
 */
package com.bradavan.mstirling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A busy indicator: a faint ring with an arc turning round it while spinning. setDuration sets how
 * long one full turn takes, in milliseconds.
 */
public class ProgressWheel extends View {

    private static final float ARC_SWEEP = 90f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private int duration = 1000;
    private boolean spinning = false;
    private long startTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
        // This is the arc's colour with an added alpha byte, which is why the rim looks faint.
        rimPaint.setColor(0x3347D5F1);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#47D5F1"));
    }

    public void setDuration(int duration) {
        // Zero or negative values are ignored, which keeps the modulo in onDraw away from a zero
        // divisor.
        if (duration > 0) {
            this.duration = duration;
        }
    }

    public void startSpinning() {
        spinning = true;
        // Resetting the start time makes each spin begin at the top.
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring is a square centred in the padded area and inset by half the stroke so the
        // stroke is not clipped. For example, w=100, h=60, no padding and an 8px stroke give
        // bounds from (24,4) to (76,56).
        float half = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            long elapsed = (SystemClock.uptimeMillis() - startTime) % duration;
            // drawArc measures 0° at three o'clock, so -90 starts the turn at twelve; with
            // duration 1000, an elapsed time of 250 puts the arc at 0°.
            float angle = 360f * elapsed / duration - 90f;
            canvas.drawArc(bounds, angle, ARC_SWEEP, false, arcPaint);
            // Draws the next frame while spinning and visible.
            postInvalidateOnAnimation();
        }
    }
}
