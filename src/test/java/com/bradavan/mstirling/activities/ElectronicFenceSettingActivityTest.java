/*
 * Tests of the fence settings screen. openSetting opens it and waits for its address, circle and
 * assertCircle read the single map circle by reflection, picker opens the radius wheel, and save
 * names the fence and waits for the resulting toast. The tests check the circle on the map, the
 * saved server record, place search and its results, and the order of checks made before saving.
 * Coordinates are compared after gcj converts the shoe's position, since the circle and the saved
 * fence both use the converted values.
 */
package com.bradavan.mstirling.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.aigestudio.wheelpicker.WheelPicker;
import com.bradavan.smartshoe.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A fence made and edited on the map: centre, radius picker, place search, save; and the screen's checks. */
public class ElectronicFenceSettingActivityTest extends HomeJobTest {

    private static Circle circle(ElectronicFenceSettingActivity setting) {
        AMap map = ((MapView) setting.findViewById(R.id.map)).getMap();
        // Reads the map's private circles list and insists there is exactly one circle.
        List<Circle> circles = field(map, "circles");
        assertEquals(1, circles.size());
        return circles.get(0);
    }

    private static void assertCircle(double lat, double lng, double radius, Circle c) {
        LatLng centre = ReflectionHelpers.getField(c, "center");
        // Centres must match to within 1e-6 degrees, and the radius must match exactly.
        assertEquals(lat, centre.latitude, 1e-6);
        assertEquals(lng, centre.longitude, 1e-6);
        assertEquals(radius, (double) ReflectionHelpers.getField(c, "radius"), 0);
    }

    /** Opens the radius picker from the bottom bar: answers its wheel, whose value is in metres. */
    private WheelPicker picker(ElectronicFenceSettingActivity setting) {
        setting.findViewById(R.id.electronic_setting_bottom).performClick();
        // The wheel lives in the dialog the bottom-bar tap opens, so the latest dialog is read
        // right after the click.
        return (WheelPicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_size);
    }

    private void save(ElectronicFenceSettingActivity setting, String name) {
        ((EditText) setting.findViewById(R.id.et_electronic_name)).setText(name);
        // Clears earlier toasts so until waits for this save's own toast.
        ShadowToast.reset();
        setting.findViewById(R.id.electronic_setting_save).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private ElectronicFenceSettingActivity openSetting(View v) {
        v.performClick();
        final ElectronicFenceSettingActivity setting = host.runUntil(ElectronicFenceSettingActivity.class, 5000);
        // An empty address means the screen has not finished locating. The extra 500 ms lets the
        // map settle.
        until(() -> ((TextView) setting.findViewById(R.id.adresstv)).getText().length() > 0);
        host.run(500);
        return setting;
    }

    @Test
    public void createThenEditWithAPlaceSearch() throws Exception {
        boundShoe(0);
        // Registers a place for the search to find, 0.01 degrees north of the shoe.
        Places.add("深圳市南山区学府路9号", "学府路", LAT + 0.01, LNG);
        final ElectronicFenceActivity fences = openFences();
        ElectronicFenceSettingActivity setting = openSetting(fences.findViewById(R.id.iv_electronic_add));
        double[] g = gcj(LAT, LNG);
        // A new fence starts on the shoe's converted position with radius 0.
        assertCircle(g[0], g[1], 0, circle(setting));
        assertEquals("深圳市南山区科技园1号", ((TextView) setting.findViewById(R.id.adresstv)).getText().toString());
        WheelPicker wheel = picker(setting);
        // Wheel position 7 holds 500, as the label and circle then show.
        wheel.setSelectedItemPosition(7);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_electronc_save).performClick();
        assertEquals("500m", ((TextView) setting.findViewById(R.id.tv_electronic_setting_distance)).getText().toString());
        assertCircle(g[0], g[1], 500, circle(setting));
        save(setting, "学校门口");
        assertEquals(setting.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        // The saved latitude equals the converted g[0], so the server holds map coordinates.
        JsonObject saved = serverFences().get(0).getAsJsonObject();
        assertEquals("学校门口", saved.get("name").getAsString());
        assertEquals("500", saved.get("radius").getAsString());
        assertEquals(g[0], saved.get("latitude").getAsDouble(), 1e-6);
        untilCommand("add_efence");

        host.runUntil(ElectronicFenceActivity.class, 5000);
        // Three rows: the new fence plus the home and school placeholders.
        until(() -> rows(fences).size() == 3);
        setting = openSetting(rows(fences).get(0).findViewById(R.id.rl_electronic_item));
        assertEquals("学校门口", ((EditText) setting.findViewById(R.id.et_electronic_name)).getText().toString());
        assertCircle(g[0], g[1], 500, circle(setting));
        wheel = picker(setting);
        // The reopened wheel is positioned on the saved 500 m, and closing it with save keeps that
        // radius.
        assertEquals(500, wheel.getData().get(wheel.getCurrentItemPosition()));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_electronc_save).performClick();

        ((EditText) setting.findViewById(R.id.et_electronic_name)).setText("学府路");
        final ElectronicFenceSettingActivity searching = setting;
        // Searching uses the name field's text. The results container shows once places arrive.
        setting.findViewById(R.id.electronic_search).performClick();
        until(() -> searching.findViewById(R.id.poi_listview_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.poi_listview_container).getVisibility());
        ListView places = setting.findViewById(R.id.poi_listview);
        places.performItemClick(null, 0, 0);
        final double[] p = gcj(LAT + 0.01, LNG);
        final ElectronicFenceSettingActivity moved = setting;
        // Picking the first place moves the circle to the place's converted position and keeps the
        // radius of 500.
        until(() -> Math.abs(ReflectionHelpers.<LatLng>getField(circle(moved), "center").latitude - p[0]) < 1e-6);
        assertCircle(p[0], p[1], 500, circle(setting));
        save(setting, "学府路");
        assertEquals(setting.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        saved = serverFences().get(0).getAsJsonObject();
        // The second save edits the same fence and does not add one.
        assertEquals(1, serverFences().size());
        assertEquals("学府路", saved.get("name").getAsString());
        assertEquals("500", saved.get("radius").getAsString());
        assertEquals(p[0], saved.get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void savingChecksNameRadiusAndOverlap() throws Exception {
        boundShoe(0);
        fence("公园", LAT, LNG, 300);
        final ElectronicFenceActivity fences = openFences();
        ElectronicFenceSettingActivity setting = openSetting(fences.findViewById(R.id.iv_electronic_add));
        save(setting, "新围栏");
        // A valid name with no radius set gives range_can_not_be_empty.
        assertEquals(setting.getString(R.string.range_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        save(setting, "");
        // With the radius still unset, an empty name gives the name message, so the name is
        // checked before the radius.
        assertEquals(setting.getString(R.string.name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // Sixteen characters are too long.
        save(setting, "一二三四五六七八九十一二三四五六");
        assertEquals(setting.getString(R.string.please_control_the_name), ShadowToast.getTextOfLatestToast());
        ((EditText) setting.findViewById(R.id.et_electronic_name)).setText("");
        setting.findViewById(R.id.electronic_search).performClick();
        // An empty search is refused at once, with no wait for a reply.
        assertEquals(setting.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.iv_electronicsetting_back).performClick();
        host.runUntil(ElectronicFenceActivity.class, 5000);
        until(() -> rows(fences).size() == 3);

        // The home placeholder is centred on the shoe, inside the other fence.
        setting = openSetting(rows(fences).get(1).findViewById(R.id.rl_electronic_item));
        assertEquals(fences.getString(R.string.home), ((EditText) setting.findViewById(R.id.et_electronic_name)).getText().toString());
        save(setting, fences.getString(R.string.home));
        // The overlap toast names the park fence, and nothing new is saved.
        assertEquals(setting.getString(R.string.efence_is_overlay_title) + "公园" + setting.getString(R.string.over_lay), ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverFences().size());
    }

    /** A second place search finds nothing while the first one's places are listed: the list empties. */
    @Test
    public void searchFindingNothingAfterOneThatFound() throws Exception {
        boundShoe(0);
        Places.add("深圳市南山区学府路9号", "学府路", LAT + 0.01, LNG);
        final ElectronicFenceSettingActivity setting = openSetting(openFences().findViewById(R.id.iv_electronic_add));
        ((EditText) setting.findViewById(R.id.et_electronic_name)).setText("学府路");
        setting.findViewById(R.id.electronic_search).performClick();
        until(() -> setting.findViewById(R.id.poi_listview_container).getVisibility() == View.VISIBLE);
        ((EditText) setting.findViewById(R.id.et_electronic_name)).setText("无此地");
        ShadowToast.reset();
        // The second search's toast is awaited, then the list must hold no places from the first
        // search.
        setting.findViewById(R.id.electronic_search).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        host.run(500);
        assertEquals(setting.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) setting.findViewById(R.id.poi_listview)).getCount());
    }

    /** The map dragged slowly, each camera step under 10 m: the circle keeps to the centre that is saved. */
    @Test
    public void slowDragMovesTheCircle() throws Exception {
        boundShoe(0);
        ElectronicFenceSettingActivity setting = openSetting(openFences().findViewById(R.id.iv_electronic_add));
        AMap map = ((MapView) setting.findViewById(R.id.map)).getMap();
        double[] g = gcj(LAT, LNG);
        LatLng end = null;
        // Forty steps of 0.00005 degrees of latitude move the camera about 220 m in all. Each step
        // is a separate camera move at zoom 17, followed by 50 ms of host time.
        for (int i = 1; i <= 40; i++) {
            end = new LatLng(g[0] + i * 0.00005, g[1]); // about 5.5 m a step
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(end, 17));
            host.run(50);
        }
        LatLng centre = ReflectionHelpers.getField(circle(setting), "center");
        // The circle must end within 10 m of the last camera target.
        assertTrue(AMapUtils.calculateLineDistance(centre, end) <= 10);
    }
}
