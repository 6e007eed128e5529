package com.bradavan.mstirling.jobs;

import android.app.Activity;

import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import stubserver.Device;
import stubserver.StubClient;

import static org.junit.Assert.assertEquals;

/** Base of the job tests on the opened device: a signed-in parent whose shoe (the device stand-in) is bound and reporting, opened from the device list. */
public abstract class DeviceJobTest extends JobTest {
    protected static final String PHONE = "13800000008";
    protected static final String SN = "0861234567890123";
    protected Device shoe;
    protected String uid;

    /** Registers, binds the reporting shoe over the server's API, signs in and opens the device: HomeActivity. */
    protected HomeActivity openHome(int steps) throws Exception {
        bindShoe(steps);
        return openDevice();
    }

    /** Registers the account, and the shoe reports and is bound to it over the server's HTTP API. */
    protected void bindShoe(int steps) throws Exception {
        JsonObject login = account(PHONE, "secret8");
        String token = login.get("token").getAsString();
        uid = login.get("uid").getAsString();
        shoe = new Device("http://127.0.0.1", SN);
        shoe.report(22.54, 114.05, 1, 80, 0, steps, null, 0);
        StubClient.bind(token, SN);
    }

    /** Signs in from the launcher and opens the first device of the list. */
    protected HomeActivity openDevice() {
        HomeActivity home = openFirstDevice(PHONE, "secret8");
        host.run(2000);
        return home;
    }

    /** Opens the settings tab and clicks one of its rows. */
    protected void setting(HomeActivity home, int row) {
        home.findViewById(R.id.home_rb_setting).performClick();
        host.run(300);
        home.findViewById(row).performClick();
        host.run(300);
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        host.run(300);
    }

    protected void toast(int text, long millis) {
        String want = app.getString(text);
        for (long t = 0; t < millis && !want.equals(ShadowToast.getTextOfLatestToast()); t += 100) {
            host.run(100);
        }
        assertEquals(want, ShadowToast.getTextOfLatestToast());
    }

    /** The shoe's queued commands, fetched until one contains the text (at most the given time). */
    protected String command(String text, long millis) throws Exception {
        String all = "";
        for (long t = 0; t < millis && !all.contains(text); t += 200) {
            all += shoe.commands();
            host.run(200);
        }
        return all;
    }
}
