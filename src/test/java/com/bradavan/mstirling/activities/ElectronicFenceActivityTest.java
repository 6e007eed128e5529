/*
 * Tests of the fence list. They seed fences on the stub server, open the list and check its rows
 * and placeholders, the on/off switch, deletion, the five-fence cap on adding, and which rows can
 * swipe open. Both the list's views and the server's fences are checked after each action, with
 * until waiting for the asynchronous reply.
 */
package com.bradavan.mstirling.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The fence list with its home and school placeholders, switching, deleting, at most five. */
public class ElectronicFenceActivityTest extends HomeJobTest {

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_electronic_name)).getText().toString();
    }

    @Test
    public void listSwitchAndDelete() throws Exception {
        boundShoe(0);
        // The text after the tab is not shown in the row. With it, this fence takes the home slot,
        // so only the school placeholder is added, which makes three rows.
        fence("小区\t家", LAT, LNG, 300);
        fence("公园", LAT + 0.02, LNG, 200);
        final ElectronicFenceActivity fences = openFences();
        List<View> rows = rows(fences);
        assertEquals(3, rows.size());
        assertEquals("小区", name(rows.get(0)));
        assertEquals("公园", name(rows.get(1)));
        assertEquals(fences.getString(R.string.school), name(rows.get(2)));
        // The seeded park fence starts switched on, and the school placeholder shows as off.
        assertResource(R.mipmap.switch_on, (ImageView) rows.get(1).findViewById(R.id.iv_electronic_switch));
        assertResource(R.mipmap.switch_off, (ImageView) rows.get(2).findViewById(R.id.iv_electronic_switch));

        ShadowToast.reset();
        // Toasts are cleared first, so until waits for this switch's reply alone.
        rows.get(1).findViewById(R.id.iv_electronic_switch).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(fences.getString(R.string.electronic_close), ShadowToast.getTextOfLatestToast());
        // The park is the second fence on the server. Switching it off stores eswitch "0".
        assertEquals("0", serverFences().get(1).getAsJsonObject().get("eswitch").getAsString());
        assertResource(R.mipmap.switch_off, (ImageView) rows(fences).get(1).findViewById(R.id.iv_electronic_switch));

        // Deleting the first row leaves one fence on the server and two rows: the park and the
        // school placeholder.
        rows(fences).get(0).findViewById(R.id.item_electronic_detele).performClick();
        until(() -> rows(fences).size() == 2);
        assertEquals(1, serverFences().size());
        assertEquals(2, rows(fences).size());
        assertEquals("公园", name(rows(fences).get(0)));

        // The school placeholder opens the settings screen with the other fences, the deleted one gone.
        rows(fences).get(1).findViewById(R.id.rl_electronic_item).performClick();
        // The gps extra carries the other fences to the settings screen.
        ElectronicFenceSettingActivity setting = host.runUntil(ElectronicFenceSettingActivity.class, 5000);
        String others = setting.getIntent().getStringExtra("gps");
        assertTrue(others, others.contains("公园"));
        assertFalse(others, others.contains("小区"));
    }

    @Test
    public void addingStopsAtFiveFences() throws Exception {
        boundShoe(0);
        // Four fences plus the home and school placeholders still leave the add button enabled.
        for (int i = 0; i < 4; i++) {
            fence("围栏" + i, LAT + 0.02 * i, LNG, 200);
        }
        final ElectronicFenceActivity fences = openFences();
        assertTrue(fences.findViewById(R.id.iv_electronic_add).isEnabled());
        // A fifth fence is added on the server only. The list sees it after the round trip through
        // the settings screen.
        fence("围栏4", LAT + 0.1, LNG, 200);
        fences.findViewById(R.id.iv_electronic_add).performClick();
        host.runUntil(ElectronicFenceSettingActivity.class, 5000).findViewById(R.id.iv_electronicsetting_back).performClick();
        host.runUntil(ElectronicFenceActivity.class, 5000);
        until(() -> !fences.findViewById(R.id.iv_electronic_add).isEnabled());
        assertFalse(fences.findViewById(R.id.iv_electronic_add).isEnabled());
        // Seven rows: five fences and the two placeholders.
        assertEquals(7, rows(fences).size());
    }

    /** A finger drags the row to the left and holds it there: how far the row has opened. */
    private static int swipe(View row) {
        // Three events at x 600, 400 and 300 go straight to onTouchEvent with no UP. scrollX then
        // shows how far the row opened, and 0 means it is locked.
        View sliding = row.findViewById(R.id.item_sliding);
        long t = SystemClock.uptimeMillis();
        float[] xs = {600, 400, 300};
        for (int i = 0; i < xs.length; i++) {
            sliding.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 20, 0));
        }
        return sliding.getScrollX();
    }

    /** A fence the server holds as the school is locked against swipe-to-delete, as home is; another fence swipes open. */
    @Test
    public void schoolFenceIsLockedLikeHome() throws Exception {
        boundShoe(0);
        fence("实验小学\t学校", LAT, LNG, 300);
        fence("公园", LAT + 0.02, LNG, 200);
        ElectronicFenceActivity fences = openFences();
        List<View> rows = rows(fences);
        assertEquals(3, rows.size());
        assertEquals("实验小学", name(rows.get(0)));
        assertEquals(0, swipe(rows.get(0)));
        assertTrue(swipe(rows.get(1)) > 0);
    }
}
