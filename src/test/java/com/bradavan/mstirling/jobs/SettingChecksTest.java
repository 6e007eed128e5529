package com.bradavan.mstirling.jobs;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bradavan.mstirling.activities.AccountInformationActivity;
import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.mstirling.activities.MsgMgrActivity;
import com.bradavan.mstirling.activities.SleepModeActivity;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings tab's checks: the online gate of upload, sleep and shutdown, sleep times kept in the record's "HH:mm" defaults, and the tab shown again after the account screen. */
public class SettingChecksTest extends DeviceJobTest {

    @Test
    public void offlineShoeGatesUploadSleepAndShutdown() throws Exception {
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(-2)));
        bindShoe(100);
        server.setClock(Clock.systemDefaultZone()); // the shoe was last heard from two hours ago
        HomeActivity home = openDevice();
        String offline = app.getString(R.string.device_title) + app.getString(R.string.offline) + app.getString(R.string.operator_failure);
        for (int row : new int[]{R.id.incl_fragment_set_location, R.id.incl_fragment_set_sleep, R.id.incl_fragment_set_dwon}) {
            ShadowToast.reset();
            setting(home, row);
            assertEquals(offline, ShadowToast.getTextOfLatestToast());
            assertEquals(HomeActivity.class, host.top().getClass());
        }
    }

    @Test
    public void sleepTimesInTheRecordDefaults() throws Exception {
        HomeActivity home = openHome(100);
        // a device with no stored record: the record's defaults are 22:00 to 08:00, switched on
        PreferencesUtil.putString(app, "serial_no", "0861234567890999");
        home.startActivity(new Intent(home, SleepModeActivity.class));
        SleepModeActivity sleep = host.runUntil(SleepModeActivity.class, 3000);
        assertEquals(22, ((WheelPicker) sleep.findViewById(R.id.sleep_left_left)).getCurrentItemPosition());
        assertEquals(0, ((WheelPicker) sleep.findViewById(R.id.sleep_left_right)).getCurrentItemPosition());
        assertEquals(8, ((WheelPicker) sleep.findViewById(R.id.sleep_right_left)).getCurrentItemPosition());
    }

    /**
     * The account screen leads back to the dashboard on its settings tab; a screen opened there
     * returns to that tab, and the home tab, never shown, is not refreshed (it would take the shoe's
     * positions without knowing its device).
     */
    @Test
    public void backFromAccountToTheSettingsTab() throws Exception {
        HomeActivity home = openHome(100);
        setting(home, R.id.rl_fragment_setting_head);
        click(host.runUntil(AccountInformationActivity.class, 3000), R.id.account_back_iv);
        home = host.runUntil(HomeActivity.class, 3000);
        host.run(1000);
        assertTrue(((RadioButton) home.findViewById(R.id.home_rb_setting)).isChecked());
        click(home, R.id.incl_fragment_msg_mgr);
        click(host.runUntil(MsgMgrActivity.class, 3000), R.id.iv_family_back);
        host.runUntil(HomeActivity.class, 3000);
        List<Object> positionTakers = ReflectionHelpers.getField(DeviceDaemonService.getInstance(), "mGpsCbs");
        for (Object taker : positionTakers) {
            assertTrue(taker.getClass().getSimpleName(), !(taker instanceof Fragment) || ((Fragment) taker).isAdded());
        }
    }
}
