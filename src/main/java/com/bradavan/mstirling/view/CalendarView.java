/*
 * Draws and drives a month calendar from two date states: the month shown (showYear/showMonth) and
 * the selected day (selYear/selMonth/selDay). Days are compared as yyyymmdd ints from key(), which
 * makes matching the selection, today and dotted days a plain int test. A GestureDetector takes
 * every touch: taps go to onTap, which maps the point to a cell, and flings go to
 * nextMonth/lastMonth. onDraw and onTap share the same header, weekday and row heights and the
 * same firstColumn/daysInMonth layout. Because of that, what is drawn in a cell and what a tap on
 * it selects always match.
 */
package com.bradavan.mstirling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A month grid. The top row shows the month with a "‹" (last month) and a "›" (next month) control,
 * then the weekday names, then the days. Tapping a day selects it and reports it to the
 * ClickDataListener; tapping the arrows or swiping left/right changes the month and reports the
 * new month ("yyyy-MM") to the CalendarScorllCallback. Days with notes get a dot: startSpot clears
 * the dots, addSpotDate marks a day ("yyyy-MM-dd HH:mm" or just the date), CompleteSpot redraws.
 * The selected day starts as today and stays selected when the month changes.
 */
public class CalendarView extends View {

    /**
     * Both methods get the newly shown month as "yyyy-MM", from an arrow tap or a swipe alike.
     */
    public interface CalendarScorllCallback {
        void onNextMonth(String month);

        void onLastMonth(String month);
    }

    /**
     * Indexed by DAY_OF_WEEK - 1, so column 0 is Sunday, matching firstColumn.
     */
    private static final String[] WEEK_TITLES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Six rows fit every month: a 31-day month starting on Saturday reaches cell index 36, which
     * is row 5.
     */
    private static final int ROWS = 6;
    private static final int ACCENT = Color.parseColor("#47D5F1");

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    /**
     * The sizes are in dp scaled by density, so hit areas and drawn rows line up on every screen.
     */
    private final float density;
    private final float headerHeight;
    private final float weekHeight;
    private final float rowHeight;

    private int showYear;
    private int showMonth;
    private int selYear;
    private int selMonth;
    private int selDay;
    /**
     * Computed once, when the view is built.
     */
    private final int todayKey;

    /**
     * Holds key() values, so onDraw checks each day with one set lookup.
     */
    private final Set<Integer> spots = new HashSet<>();
    private CalendarScorllCallback callBack;
    private ClickDataListener clickDataListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        headerHeight = 44 * density;
        weekHeight = 30 * density;
        rowHeight = 42 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setColor(ACCENT);

        Calendar c = Calendar.getInstance();
        selYear = showYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added here and each later set() call subtracts it
        // again.
        selMonth = showMonth = c.get(Calendar.MONTH) + 1;
        selDay = c.get(Calendar.DAY_OF_MONTH);
        todayKey = key(selYear, selMonth, selDay);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the gesture's later events coming; without it no
                // tap or fling would be seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without a start event there is no distance to measure, so the fling is ignored.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A swipe must travel more than 40dp (80px at density 2) and be faster
                // horizontally than vertically; a leftward swipe (dx < 0) shows the next month.
                if (Math.abs(dx) > 40 * density && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (dx < 0) {
                        nextMonth();
                    } else {
                        lastMonth();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setCallBack(CalendarScorllCallback callBack) {
        this.callBack = callBack;
    }

    public void setClickDataListener(ClickDataListener clickDataListener) {
        this.clickDataListener = clickDataListener;
    }

    /** The selected day, e.g. "2024-03-05". */
    public String getYearAndmonthAndDate() {
        return selYear + "-" + pad(selMonth) + "-" + pad(selDay);
    }

    /** The month shown, e.g. "2024-03". */
    public String getYearMonth() {
        return showYear + "-" + pad(showMonth);
    }

    /** The weekday of the selected day, e.g. "星期二". */
    public String getNowWeek() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, month and day that are set
        // decide the result.
        c.clear();
        c.set(selYear, selMonth - 1, selDay);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), hence the - 1 index.
        return WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public void startSpot() {
        spots.clear();
    }

    public void addSpotDate(String date) {
        if (date == null) {
            return;
        }
        // "2024-03-05 08:30" becomes "2024-03-05", then ["2024","03","05"], then key 20240305;
        // leading zeros parse fine.
        String[] ymd = date.trim().split(" ")[0].split("-");
        if (ymd.length != 3) {
            return;
        }
        try {
            spots.add(key(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
        } catch (NumberFormatException e) {
            // A date the server sent in another shape gets no dot.
        }
    }

    public void CompleteSpot() {
        // addSpotDate does not redraw, so dots appear only after this call.
        invalidate();
    }

    private static int key(int year, int month, int day) {
        // Month and day each fit in two digits, so 2024-03-05 gives 20240305, distinct dates never
        // collide, and numeric order is date order.
        return year * 10000 + month * 100 + day;
    }

    private static String pad(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private void nextMonth() {
        if (showMonth == 12) {
            showMonth = 1;
            showYear++;
        } else {
            showMonth++;
        }
        // The view redraws whether or not a callback is set.
        invalidate();
        if (callBack != null) {
            callBack.onNextMonth(getYearMonth());
        }
    }

    private void lastMonth() {
        if (showMonth == 1) {
            showMonth = 12;
            showYear--;
        } else {
            showMonth--;
        }
        invalidate();
        if (callBack != null) {
            callBack.onLastMonth(getYearMonth());
        }
    }

    /** Weekday column (0 = Sunday) of the 1st of the month shown. */
    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        // For a month whose 1st is a Wednesday, DAY_OF_WEEK is 4, which gives column 3.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        // getActualMaximum counts leap years, e.g. February 2024 gives 29.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void onTap(float x, float y) {
        float width = getWidth();
        // In the header only the outer quarters act, and they hold the arrows drawn at width/8 and
        // 7/8; a tap in the middle does nothing.
        if (y < headerHeight) {
            if (x < width / 4) {
                lastMonth();
            } else if (x > width * 3 / 4) {
                nextMonth();
            }
            return;
        }
        if (y < headerHeight + weekHeight) {
            return;
        }
        int row = (int) ((y - headerHeight - weekHeight) / rowHeight);
        int col = (int) (x / (width / 7));
        // With first = 3, row 0 col 3 gives day 1, while row 0 col 1 gives -1, a blank cell that
        // the next check rejects.
        int day = row * 7 + col - firstColumn() + 1;
        // x equal to the width gives col 7, which is rejected here.
        if (col < 0 || col > 6 || day < 1 || day > daysInMonth()) {
            return;
        }
        selYear = showYear;
        selMonth = showMonth;
        selDay = day;
        invalidate();
        if (clickDataListener != null) {
            clickDataListener.clickData(String.valueOf(selYear), pad(selMonth), pad(selDay));
        }
        // Runs any click listener and the accessibility click event after the day is reported.
        performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 320dp wide and tall enough for the header, weekday row and six day rows;
        // resolveSize still honours the parent's limits.
        int w = resolveSize((int) (320 * density), widthMeasureSpec);
        int h = resolveSize((int) (headerHeight + weekHeight + ROWS * rowHeight), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float cellWidth = width / 7;

        // Month header with its two arrows.
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(17 * density);
        // ascent is negative, so subtracting half of ascent + descent centres the glyphs
        // vertically on the header's midline.
        float headerBase = headerHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(showYear + "年" + showMonth + "月", width / 2, headerBase, textPaint);
        textPaint.setColor(ACCENT);
        textPaint.setTextSize(24 * density);
        headerBase = headerHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText("‹", width / 8, headerBase, textPaint);
        canvas.drawText("›", width * 7 / 8, headerBase, textPaint);

        // Weekday names.
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(13 * density);
        float weekBase = headerHeight + weekHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_TITLES[i], cellWidth * i + cellWidth / 2, weekBase, textPaint);
        }

        // Days.
        textPaint.setTextSize(15 * density);
        int first = firstColumn();
        int days = daysInMonth();
        // The circle fits the smaller side of the cell and leaves a 3dp margin.
        float radius = Math.min(cellWidth, rowHeight) / 2 - 3 * density;
        for (int day = 1; day <= days; day++) {
            // index counts cells from the top-left: index % 7 gives the column and index / 7 the
            // row.
            int index = first + day - 1;
            float cx = cellWidth * (index % 7) + cellWidth / 2;
            float cy = headerHeight + weekHeight + rowHeight * (index / 7) + rowHeight / 2;
            int k = key(showYear, showMonth, day);
            // Comparing full keys keeps the circle on its own date, so when another month is shown
            // no circle appears.
            boolean selected = k == key(selYear, selMonth, selDay);
            if (selected) {
                circlePaint.setColor(ACCENT);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textPaint.setColor(Color.WHITE);
            } else if (k == todayKey) {
                textPaint.setColor(ACCENT);
            } else {
                textPaint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            if (spots.contains(k)) {
                // The dot turns white on the accent circle so it stays visible, and sits just
                // inside the circle's bottom edge.
                circlePaint.setColor(selected ? Color.WHITE : Color.parseColor("#FF7043"));
                canvas.drawCircle(cx, cy + radius - 5 * density, 2.5f * density, circlePaint);
            }
        }
    }
}
