/*
 * Checks that three settings from the dashboard's settings tab reach the bound shoe: upload
 * interval, sleep mode and remote shutdown. Each test opens the device through openHome, changes
 * the setting and waits for the success toast where one is expected. It then confirms the change
 * in the shoe's queued commands or in the local User record for the serial number.
 */
package com.bradavan.mstirling.jobs;

import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.mstirling.activities.SleepModeActivity;
import com.bradavan.mstirling.activities.UploadActivity;
import com.bradavan.mstirling.db.User;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Upload interval, sleep mode, remote shutdown: from the settings tab to the shoe. */
public class DeviceSettingsTest extends DeviceJobTest {

    @Test
    public void uploadIntervalReachesTheShoe() throws Exception {
        HomeActivity home = openHome(100);
        setting(home, R.id.incl_fragment_set_location);
        UploadActivity upload = host.runUntil(UploadActivity.class, 3000);
        host.run(1500);
        // the shoe's current mode (2, every 3 minutes) comes back by the push_type 4 reply
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_three_tv).getVisibility());
        // Choosing ten minutes must go out as mode 3 and be stored as upload_type 3.
        click(upload, R.id.upload_ten);
        toast(R.string.successful_modification, 2000);
        assertTrue(command("upload_mode", 3000).contains("\"mode\":\"3\""));
        host.run(500);
        // After success the upload screen must be finishing or gone.
        assertTrue(upload.isFinishing() || upload.isDestroyed());
        assertEquals("3", User.getUserById(SN).upload_type);
    }

    @Test
    public void sleepModeOnWithTimesThenOff() throws Exception {
        HomeActivity home = openHome(100);
        setting(home, R.id.incl_fragment_set_sleep);
        SleepModeActivity sleep = host.runUntil(SleepModeActivity.class, 3000);
        // Turns sleep on. The wheels then pick 21 and 30 for the start and 7 for the end hour,
        // stored as 2130 and 0700; the end-minute wheel is not touched.
        click(sleep, R.id.sleep_fence_iv);
        ((WheelPicker) sleep.findViewById(R.id.sleep_left_left)).setSelectedItemPosition(21);
        ((WheelPicker) sleep.findViewById(R.id.sleep_left_right)).setSelectedItemPosition(30);
        ((WheelPicker) sleep.findViewById(R.id.sleep_right_left)).setSelectedItemPosition(7);
        click(sleep, R.id.sleep_mode_save);
        toast(R.string.successful_modification, 3000);
        User shoeRecord = User.getUserById(SN);
        assertEquals("1", shoeRecord.sleep_switch);
        assertEquals("2130", shoeRecord.sleep_stime);
        assertEquals("0700", shoeRecord.sleep_etime);
        host.run(300);

        // The row is clicked again on the settings tab still shown, and the wheels must come back
        // at the saved positions.
        home.findViewById(R.id.incl_fragment_set_sleep).performClick();
        sleep = host.runUntil(SleepModeActivity.class, 3000);
        assertEquals(21, ((WheelPicker) sleep.findViewById(R.id.sleep_left_left)).getCurrentItemPosition());
        assertEquals(30, ((WheelPicker) sleep.findViewById(R.id.sleep_left_right)).getCurrentItemPosition());
        // A second click on the switch turns sleep off, stored as "0".
        click(sleep, R.id.sleep_fence_iv);
        click(sleep, R.id.sleep_mode_save);
        toast(R.string.successful_modification, 3000);
        assertEquals("0", User.getUserById(SN).sleep_switch);
    }

    @Test
    public void remoteShutdownReachesTheShoe() throws Exception {
        HomeActivity home = openHome(100);
        setting(home, R.id.incl_fragment_set_dwon);
        // The shutdown row opens a confirm dialog, and the shutdown command is sent only after
        // confirming.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(command("shutdown", 3000).contains("shutdown"));
    }
}
