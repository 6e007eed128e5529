/*
 * Robolectric tests of the track screen, built on HomeJobTest's bound shoe and geocoder address
 * book. walk() seeds four reports earlier today; openHistory() opens the track from the dashboard
 * and waits for the map to draw. The map's markers, polylines and points are read by reflection
 * and compared with the reports after GCJ-02 conversion, with 1e-6 tolerance. Replay is followed
 * through the SeekBar: 25 at the first point, 50 at the second, 100 at the end, and back to 0 once
 * finished. The default time zone is switched to Asia/Shanghai before each test and restored after
 * it.
 */
package com.bradavan.mstirling.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.bradavan.mstirling.recordpath.tracereplay.TraceRePlay;
import com.bradavan.mstirling.utils.DateUtils;
import com.bradavan.smartshoe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The track of today on the map, its replay, the point list and a point picked from it. */
public class HistoryActivityTest extends HomeJobTest {
    /**
     * The default time zone from before the switch; restoreTime puts it back so later tests in the
     * same JVM are unaffected.
     */
    private TimeZone zone;

    /** The phone keeps China time, as the screen's times do. */
    @Before
    public void chinaTime() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    /** Four reports a minute apart, about 110 m northwards each, ending a few minutes ago. */
    private long[] walk() throws Exception {
        // Times are in epoch seconds. midnight is the start of today in Shanghai, and the report
        // times are kept after it.
        long now = System.currentTimeMillis() / 1000;
        long midnight = LocalDate.now(ZoneId.of("Asia/Shanghai")).atStartOfDay(ZoneId.of("Asia/Shanghai")).toEpochSecond();
        // t0 lies 20 minutes before now, or half-way between midnight and now if that is later. At
        // 10:00, half-way is 5 h back, so t0 is 09:40 and the last report 09:43. At 00:30,
        // half-way is 900 s back, so t0 is 00:15.
        long t0 = now - Math.min(1200, (now - midnight) / 2);
        // boundShoe sends the first report at LAT, LNG; the loop adds three more, each 0.001°
        // further north.
        boundShoe(t0);
        long[] times = {t0, t0 + 60, t0 + 120, t0 + 180};
        for (int i = 1; i < 4; i++) {
            shoe.report(LAT + 0.001 * i, LNG, 1, 60, 0, 100, null, times[i]);
        }
        // A second place is added at the last point. The geocoder picks the nearest place, so LAT
        // + 0.001 still resolves to 科技园 (0.001 away against 0.002), while LAT + 0.003 resolves to
        // 学府路.
        Places.add("深圳市南山区学府路9号", "学府路", LAT + 0.003, LNG);
        return times;
    }

    private HistoryActivity openHistory() {
        openHome().findViewById(R.id.fragment_home_lsgj).performClick();
        HistoryActivity history = host.runUntil(HistoryActivity.class, 5000);
        final AMap map = ((MapView) history.findViewById(R.id.map_history)).getMap();
        // Waits for the first marker, then gives the address lookup another 1500 ms.
        until(() -> HistoryActivityTest.<Marker>field(map, "markers").size() > 0);
        host.run(1500);
        return history;
    }

    /**
     * Exactly one marker is expected at all times, so replay and point picks must move the
     * existing marker, not add new ones.
     */
    private static Marker marker(AMap map) {
        List<Marker> markers = field(map, "markers");
        assertEquals(1, markers.size());
        return markers.get(0);
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        double[] g = gcj(lat, lng);
        assertEquals(g[0], p.latitude, 1e-6);
        assertEquals(g[1], p.longitude, 1e-6);
    }

    @Test
    public void trackReplayAndPointList() throws Exception {
        long[] times = walk();
        HistoryActivity history = openHistory();
        final AMap map = ((MapView) history.findViewById(R.id.map_history)).getMap();
        // The whole track is one polyline through the four reports, starting at the first.
        List<Polyline> lines = field(map, "polylines");
        assertEquals(1, lines.size());
        List<LatLng> points = field(lines.get(0), "points");
        assertEquals(4, points.size());
        assertAt(LAT, LNG, points.get(0));
        // Before any replay, the marker stands at the last point with its info window open,
        // showing that point's address followed by R.string.nearby.
        assertAt(LAT + 0.003, LNG, marker(map).getPosition());
        assertTrue(marker(map).isInfoWindowShown());
        assertEquals("深圳市南山区学府路9号" + history.getString(R.string.nearby),
                ((TextView) history.findViewById(R.id.tv_marker_detailed_address)).getText().toString());

        final SeekBar bar = history.findViewById(R.id.sb_history);
        // Progress above 0 marks a running replay, which begins at the first point. Progress back
        // at 0 means it has ended, with the marker returned to the last point.
        history.findViewById(R.id.tv_history_play).performClick();
        until(() -> bar.getProgress() > 0);
        assertAt(LAT, LNG, marker(map).getPosition());
        until(() -> bar.getProgress() == 0);
        assertAt(LAT + 0.003, LNG, marker(map).getPosition());
        assertEquals(0, ((SeekBar) history.findViewById(R.id.sb_history)).getProgress());

        // The detail list must show one row per report, four in all.
        history.findViewById(R.id.tv_history_details).performClick();
        HistoryDetailedActivity details = host.runUntil(HistoryDetailedActivity.class, 5000);
        final ListView rows = details.findViewById(R.id.lv_history);
        until(() -> rows.getChildCount() == 4);
        View second = rows.getChildAt(1);
        // Row times are the report's epoch seconds × 1000, formatted as HH:mm in the Shanghai zone
        // set before the test.
        assertEquals(DateUtils.getFormatdate("HH:mm", times[1] * 1000), ((TextView) second.findViewById(R.id.tv_history_time)).getText().toString());
        assertEquals("深圳市南山区科技园1号", ((TextView) second.findViewById(R.id.tv_history_address)).getText().toString());
        assertEquals("深圳市南山区学府路9号", ((TextView) rows.getChildAt(3).findViewById(R.id.tv_history_address)).getText().toString());
        // Tapping a row returns to the track screen, which moves the marker to that report; the
        // loop waits until the latitude matches the second point.
        second.performClick();
        host.runUntil(HistoryActivity.class, 5000);
        until(() -> Math.abs(marker(map).getPosition().latitude - gcj(LAT + 0.001, LNG)[0]) < 1e-6);
        assertAt(LAT + 0.001, LNG, marker(map).getPosition());
    }

    /** Paused on the first point, the replay goes on at the second; paused on the last point, it has finished. */
    @Test
    public void pausedReplayGoesOnAtTheNextPoint() throws Exception {
        walk();
        HistoryActivity history = openHistory();
        final AMap map = ((MapView) history.findViewById(R.id.map_history)).getMap();
        final SeekBar bar = history.findViewById(R.id.sb_history);
        View play = history.findViewById(R.id.tv_history_play);
        play.performClick();
        // With four points, progress steps by 25: 25 is the first point, 50 the second, 100 the
        // last.
        until(() -> bar.getProgress() == 25);
        // While paused, 3000 ms pass without the marker leaving the first point.
        play.performClick();
        host.run(3000);
        assertAt(LAT, LNG, marker(map).getPosition());
        play.performClick();
        until(() -> bar.getProgress() == 50);
        assertAt(LAT + 0.001, LNG, marker(map).getPosition());
        until(() -> bar.getProgress() == 100);
        play.performClick();
        // A tap at 100 counts as the end of the replay: progress drops to 0 and the marker becomes
        // clickable again.
        until(() -> bar.getProgress() == 0);
        assertEquals(0, bar.getProgress());
        assertTrue(marker(map).isClickable());
    }

    /** A query during a replay ends it: the next replay starts again at the first point. */
    @Test
    public void queryDuringAReplayThenPlayStartsAtTheFirstPoint() throws Exception {
        walk();
        HistoryActivity history = openHistory();
        final AMap map = ((MapView) history.findViewById(R.id.map_history)).getMap();
        final SeekBar bar = history.findViewById(R.id.sb_history);
        history.findViewById(R.id.tv_history_play).performClick();
        until(() -> bar.getProgress() == 50);
        // Querying at progress 50 ends the replay, so the next play starts at 25, the first point.
        history.findViewById(R.id.tv_history_query).performClick();
        host.run(3000);
        history.findViewById(R.id.tv_history_play).performClick();
        until(() -> bar.getProgress() == 25);
        assertAt(LAT, LNG, marker(map).getPosition());
    }

    /** Sets the time picker the screen opened and submits it. */
    private void pick(int hour, int minute) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The dialog's view tree is searched depth-first, so the first picker found is taken as
        // the hour wheel and the second as the minute wheel.
        collect(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    /**
     * Collects every NumberPicker under v in tree order, without searching inside a picker itself.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void queryChecksTheTimes() throws Exception {
        walk();
        HistoryActivity history = openHistory();
        history.findViewById(R.id.tv_history_start_time).performClick();
        pick(10, 30);
        history.findViewById(R.id.tv_history_end_time).performClick();
        pick(9, 0);
        history.findViewById(R.id.tv_history_query).performClick();
        host.run(100);
        assertEquals(history.getString(R.string.end_hou_not_start_hour), ShadowToast.getTextOfLatestToast());
        history.findViewById(R.id.tv_history_end_time).performClick();
        pick(10, 10);
        history.findViewById(R.id.tv_history_query).performClick();
        host.run(100);
        assertEquals(history.getString(R.string.minute_no_beginning_minute), ShadowToast.getTextOfLatestToast());
        history.findViewById(R.id.tv_history_start_time).performClick();
        pick(0, 0);
        history.findViewById(R.id.tv_history_end_time).performClick();
        pick(0, 0);
        // The old toast is cleared first; otherwise the wait below would end at once on the
        // earlier error toast instead of waiting for the query's reply.
        ShadowToast.reset();
        history.findViewById(R.id.tv_history_query).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(history.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    /** A touch on the speed slider at the height y, lifted there. */
    private static void slide(View bar, float y) {
        // DOWN and UP share one timestamp at the bar's horizontal middle. y is measured from the
        // top, so 0 is the top and getHeight() the bottom.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, y, 0);
            bar.dispatchTouchEvent(e);
            // Each obtained event goes back to the pool once it has been dispatched.
            e.recycle();
        }
    }

    @Test
    public void speedSliderAtTheBottomIsTheSlowest() throws Exception {
        walk();
        View bar = openHistory().findViewById(R.id.vpb_brightness);
        slide(bar, 0);
        // The top of the slider sets the shortest step, 100 ms; the bottom sets the longest, 500
        // ms.
        assertEquals(100, TraceRePlay.mIntervalMillisecond);
        slide(bar, bar.getHeight());
        assertEquals(500, TraceRePlay.mIntervalMillisecond);
    }

    @Test
    public void leavingDropsTheQueuedMarkerUpdate() throws Exception {
        walk();
        HistoryActivity history = openHistory();
        AMap map = ((MapView) history.findViewById(R.id.map_history)).getMap();
        history.findViewById(R.id.tv_history_details).performClick();
        final ListView rows = host.runUntil(HistoryDetailedActivity.class, 5000).findViewById(R.id.lv_history);
        until(() -> rows.getChildCount() == 4);
        // Picking a row queues a marker move on the track screen, and the back tap right after
        // leaves before that move is drawn.
        rows.getChildAt(1).performClick();
        host.runUntil(HistoryActivity.class, 5000);
        history.findViewById(R.id.iv_history_back).performClick();
        host.run(2500);
        // the map was cleared when the screen went: nothing is drawn on it afterwards
        assertEquals(0, HistoryActivityTest.<Marker>field(map, "markers").size());
    }
}
