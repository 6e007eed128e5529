package com.bradavan.mstirling.activities;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.Device;
import stubserver.StubClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the home and map job tests: a bound shoe that has reported, its dashboard opened from the start. */
@Config(shadows = HomeJobTest.Places.class)
public abstract class HomeJobTest extends JobTest {
    protected static final String PHONE = "13800000017";
    protected static final String IMEI = "861234567890177";
    protected static final String SN = "0" + IMEI;
    /** Where the shoe reports from (WGS-84), in Shenzhen. */
    protected static final double LAT = 22.543847;
    protected static final double LNG = 113.912316;
    protected Device shoe;
    protected String token;

    /** The account, the shoe reporting and bound (as the bind screen does) with a nickname, and the address the geocoder knows. */
    protected void boundShoe(long reportTime) throws Exception {
        JsonObject login = account(PHONE, "secret1");
        token = StubClient.token(login);
        shoe = new Device("http://127.0.0.1", IMEI);
        shoe.report(LAT, LNG, 1, 60, 1, 100, null, reportTime);
        StubClient.bind(token, SN);
        StubClient.call(token, "action", "set_device_info", "serial_no", SN, "nickname", "小明");
        Places.all.clear();
        Places.add("深圳市南山区科技园1号", "科技园", LAT, LNG);
    }

    /** Signs in and opens the shoe's row in the device list: the dashboard. */
    protected HomeActivity openHome() {
        final HomeActivity home = openFirstDevice(PHONE, "secret1");
        until(() -> ((TextView) home.findViewById(R.id.tv_home_time)).getText().length() > 0);
        host.run(1500);
        token = com.bradavan.mstirling.utils.PreferencesUtil.getString(app, "app_token", token); // the app's login replaced it
        return home;
    }

    /** A fence saved on the server as the settings screen saves it (map coordinates). */
    protected void fence(String name, double lat, double lng, int radius) throws Exception {
        double[] g = gcj(lat, lng);
        StubClient.signedCall(token, "add_fence", "serial_no", SN, "name", name, "latitude", String.valueOf(g[0]),
                "longitude", String.valueOf(g[1]), "radius", String.valueOf(radius));
    }

    protected JsonArray serverFences() throws Exception {
        return StubClient.call(token, "action", "get_fence", "serial_no", SN).getAsJsonArray("data");
    }

    protected ElectronicFenceActivity openFences() {
        openHome().findViewById(R.id.fragment_home_dzwn).performClick();
        final ElectronicFenceActivity fences = host.runUntil(ElectronicFenceActivity.class, 5000);
        until(() -> rows(fences).size() > 0);
        return fences;
    }

    protected static List<View> rows(ElectronicFenceActivity fences) {
        ListView list = fences.findViewById(R.id.lv_electronic_listview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * The phone's geocoder as a test's address book (Robolectric's own keeps its answers per Geocoder
     * object): an address is the nearest place, a name search the places named so inside the box.
     */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> all = new ArrayList<>();

        static void add(String line, String name, double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, line);
            a.setFeatureName(name);
            a.setAdminArea("广东省");
            a.setLatitude(lat);
            a.setLongitude(lng);
            all.add(a);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address best = null;
            for (Address a : all) {
                if (best == null || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)
                        < Math.hypot(best.getLatitude() - lat, best.getLongitude() - lng)) {
                    best = a;
                }
            }
            return best == null ? new ArrayList<Address>() : Collections.singletonList(best);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double lat0, double lng0, double lat1, double lng1) {
            List<Address> out = new ArrayList<>();
            for (Address a : all) {
                if (a.getFeatureName().contains(name) && a.getLatitude() >= lat0 && a.getLatitude() <= lat1
                        && a.getLongitude() >= lng0 && a.getLongitude() <= lng1 && out.size() < max) {
                    out.add(a);
                }
            }
            return out;
        }
    }

    /** Runs the app until done holds, for at most 30 s of real time (replies come from other threads). */
    protected void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            host.run(50);
        }
    }

    /** Runs the app until the shoe has been sent the command (its queue is read, and emptied). */
    protected void untilCommand(String cmd) {
        until(() -> {
            try {
                return shoe.commands().contains(cmd);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The shoe's position as the map shows it (GCJ-02). */
    protected static double[] gcj(double lat, double lng) {
        com.bradavan.mstirling.utils.Converter.Point2D p = com.bradavan.mstirling.utils.Converter.toGCJ02Point(lat, lng);
        return new double[]{p.getY(), p.getX()};
    }

    protected static <T> List<T> field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    protected static void assertResource(int id, android.widget.ImageView v) {
        assertEquals(id, shadowOf(v.getDrawable()).getCreatedFromResId());
    }
}
