/*
 * Tests of the precise-position map screen and the navigation screen it leads to, built on
 * HomeJobTest. openMap sets the phone's last known GPS location to a fixed point and opens the
 * screen from home. It then polls until both the weather text and at least one map marker are
 * present. The tests read the map's private marker and polyline lists through field and compare
 * positions with the values gcj returns. The shoe's report time passed to boundShoe, and the
 * server clock, decide whether the shoe counts as online or offline.
 */
package com.bradavan.mstirling.activities;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.bradavan.smartshoe.Host;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child on the map, precise locate, the weather hint, navigation. */
public class AccuratePositioningActivityTest extends HomeJobTest {

    private AccuratePositioningActivity openMap() {
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5500);
        phone.setLongitude(113.9300);
        // The fix is stamped with the current time.
        phone.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        openHome().findViewById(R.id.fragment_home_jzdw).performClick();
        final AccuratePositioningActivity map = host.runUntil(AccuratePositioningActivity.class, 5000);
        final AMap aMap = ((MapView) map.findViewById(R.id.map_position)).getMap();
        // Both conditions must hold at once; the extra second of running afterwards lets the
        // screen settle before the tests read it.
        until(() -> ((TextView) map.findViewById(R.id.tv_accurate_weather)).getText().length() > 0
                && AccuratePositioningActivityTest.<Marker>field(aMap, "markers").size() > 0);
        host.run(1000);
        return map;
    }

    @Test
    public void childOnTheMapLocateAndNavigate() throws Exception {
        // The argument is in epoch seconds, two minutes before now; this test expects the online
        // label.
        boundShoe(System.currentTimeMillis() / 1000 - 120);
        AccuratePositioningActivity map = openMap();
        AMap aMap = ((MapView) map.findViewById(R.id.map_position)).getMap();
        List<Marker> markers = field(aMap, "markers");
        assertEquals(1, markers.size());
        double[] g = gcj(LAT, LNG);
        // Positions are compared to within 1e-6 degrees.
        assertEquals(g[0], markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(g[1], markers.get(0).getPosition().longitude, 1e-6);
        assertTrue(markers.get(0).isInfoWindowShown());
        List<String> texts = Host.texts(map);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("小明", map.getString(R.string.online), "60%", "GPS",
                "深圳市南山区科技园1号" + map.getString(R.string.nearby), map.getString(R.string.tiphone))));

        // The first tap must send a locate command to the server; a second tap right after must be
        // refused with the too-soon toast.
        map.findViewById(R.id.iv_accurate_location).performClick();
        untilCommand("locate");
        map.findViewById(R.id.iv_accurate_location).performClick();
        assertEquals(map.getString(R.string.short_time_to_pinpoint), ShadowToast.getTextOfLatestToast());

        map.findViewById(R.id.iv_account_navigation).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_gaode).performClick();
        MapNaviActivity navi = host.runUntil(MapNaviActivity.class, 5000);
        AMap naviMap = ((MapView) navi.findViewById(R.id.map_navi)).getMap();
        // The navigation map must hold two markers and one line between them.
        assertEquals(2, AccuratePositioningActivityTest.<Marker>field(naviMap, "markers").size());
        assertEquals(1, AccuratePositioningActivityTest.<Polyline>field(naviMap, "polylines").size());
        // the phone's fix and the child's position, both in the map's coordinates
        double[] phone = gcj(22.5500, 113.9300);
        // The expected label uses the same AMap distance, converted to kilometres and formatted
        // with the same string resource, so the text must match exactly.
        float metres = AMapUtils.calculateLineDistance(new LatLng(phone[0], phone[1]), new LatLng(g[0], g[1]));
        assertEquals(navi.getString(R.string.map_navi_distance_km, metres / 1000),
                ((TextView) navi.findViewById(R.id.tv_map_navi_distance)).getText().toString());
    }

    @Test
    public void locateNeedsTheShoeOnline() throws Exception {
        boundShoe(0);
        // A report time of 0 together with a server clock two hours ahead makes the shoe count as
        // offline.
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(2)));
        AccuratePositioningActivity map = openMap();
        map.findViewById(R.id.iv_accurate_location).performClick();
        // The toast joins the child's name, the offline label and the failure text with no
        // separators.
        assertEquals("小明" + map.getString(R.string.offline) + map.getString(R.string.operator_failure), ShadowToast.getTextOfLatestToast());
    }

    /** Open, the map re-centres on the child once per poll period, not once for each replay of the start. */
    @Test
    public void oneRecentringPerPoll() throws Exception {
        boundShoe(System.currentTimeMillis() / 1000 - 120);
        AccuratePositioningActivity map = openMap();
        // A one-element array lets the anonymous listener change the count.
        final int[] moves = {0};
        ((MapView) map.findViewById(R.id.map_position)).getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                moves[0]++;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
            }
        });
        // The poll period is read from the activity's field and used as minutes.
        int minutes = ReflectionHelpers.getField(map, "updeviceTime");
        // The main looper is advanced by exactly one poll period; the listener is set only after
        // openMap, so earlier camera moves are not counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        assertEquals(2, moves[0]); // to the child, then the zoom
    }
}
