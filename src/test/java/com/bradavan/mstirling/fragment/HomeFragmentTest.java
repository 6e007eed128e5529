/*
 * Checks the dashboard that openHome opens, from the bound shoe's reported state. It shows the
 * child's name and avatar, the battery, the online dot and text, the location icon, the report
 * time and the address. boundShoe(t) sets the report time. The offline case moves the stub
 * server's clock two hours ahead so the last report is stale. The third test holds the server's
 * monitor so the profile answer comes back only after the dashboard has closed, then checks that a
 * newly opened dashboard still fills in its location.
 */
package com.bradavan.mstirling.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.mstirling.activities.EquipmentListActivity;
import com.bradavan.mstirling.activities.FamilyActivity;
import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.mstirling.activities.HomeJobTest;
import com.bradavan.mstirling.utils.DateUtils;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import org.junit.Test;

import java.time.Clock;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard shows the child and, from the shoe's GPS push, its state. */
public class HomeFragmentTest extends HomeJobTest {

    @Test
    public void dashboardShowsTheChildAndTheShoesState() throws Exception {
        // Two minutes before now, in seconds; the time text is expected from t * 1000 in
        // milliseconds.
        long t = System.currentTimeMillis() / 1000 - 120;
        boundShoe(t);
        HomeActivity home = openHome();
        assertEquals("小明", ((TextView) home.findViewById(R.id.tv_home_name)).getText().toString());
        assertResource(R.mipmap.avatar_boy, (ImageView) home.findViewById(R.id.iv_home_baby));
        // At 60% the battery icon is icon_battery_3; the offline case expects 0% with
        // icon_battery_0.
        assertEquals("60%", ((TextView) home.findViewById(R.id.tv_home_battery)).getText().toString());
        assertResource(R.mipmap.icon_battery_3, (ImageView) home.findViewById(R.id.iv_home_battery));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_home_fragment_dian).getVisibility());
        assertEquals(home.getString(R.string.online), ((TextView) home.findViewById(R.id.tv_home_online)).getText().toString());
        assertTrue(PreferencesUtil.getBoolean(home, "online", false));
        assertResource(R.mipmap.home_banner_icon_gps, (ImageView) home.findViewById(R.id.iv_home_location_icon));
        assertEquals(DateUtils.getFormatdate("yyyy.MM.dd HH:mm", t * 1000), ((TextView) home.findViewById(R.id.tv_home_time)).getText().toString());
        assertEquals("深圳市南山区科技园1号", ((TextView) home.findViewById(R.id.tv_home_baby_location)).getText().toString());
        // the device icon leads back to the list; the dashboard's refresh timer is gone with it
        home.findViewById(R.id.iv_home_device).performClick();
        host.runUntil(EquipmentListActivity.class, 5000);
        // Advancing the main looper four minutes after leaving runs any task the dashboard still
        // has scheduled, and the test must end without error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
    }

    @Test
    public void offlineShoeShowsNoBattery() throws Exception {
        boundShoe(0);
        shoe.report(LAT, LNG, 2, 60, 0, 100, null, 0);
        // Moving the server clock two hours ahead makes the reports two hours old, so the
        // dashboard must show offline, 0%, no dot and the wifi location icon.
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(2)));
        HomeActivity home = openHome();
        assertEquals("0%", ((TextView) home.findViewById(R.id.tv_home_battery)).getText().toString());
        assertResource(R.mipmap.icon_battery_0, (ImageView) home.findViewById(R.id.iv_home_battery));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_home_fragment_dian).getVisibility());
        assertEquals(home.getString(R.string.offline), ((TextView) home.findViewById(R.id.tv_home_online)).getText().toString());
        assertResource(R.mipmap.wifi, (ImageView) home.findViewById(R.id.iv_home_location_icon));
    }

    @Test
    public void profileReplyAfterLeavingLeavesTheNextDashboardItsPushes() throws Exception {
        boundShoe(System.currentTimeMillis() / 1000 - 120);
        HomeActivity home = openHome();
        home.findViewById(R.id.fragment_home_drxz).performClick();
        FamilyActivity family = host.runUntil(FamilyActivity.class, 5000);
        // While the test thread holds the server's monitor the profile request cannot be answered,
        // so the request sent on returning is answered only after the device icon has closed the
        // dashboard.
        synchronized (server) { // the server answers only after the dashboard has closed
            family.finish();
            host.run(0); // back on the dashboard, which asks for the profile again
            home.findViewById(R.id.iv_home_device).performClick();
            host.run(0);
        }
        EquipmentListActivity list = host.runUntil(EquipmentListActivity.class, 5000);
        // Once the monitor is released the late reply arrives; 1500 gives it and the device list
        // time to settle.
        host.run(1500);
        ListView rows = list.findViewById(R.id.list_equipment_yes);
        // The adapter's view for row 0 is built and clicked, opening the first device's dashboard
        // again.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_equipment_rl).performClick();
        final HomeActivity again = host.runUntil(HomeActivity.class, 5000);
        // until polls the condition. The location must appear on the new dashboard even though the
        // late reply belonged to the closed one.
        until(() -> ((TextView) again.findViewById(R.id.tv_home_baby_location)).getText().length() > 0);
        assertEquals("深圳市南山区科技园1号", ((TextView) again.findViewById(R.id.tv_home_baby_location)).getText().toString());
    }
}
