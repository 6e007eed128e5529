package com.bradavan.mstirling.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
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

/** J21: a fence made and edited on the map: centre, radius picker, place search, save; and the screen's checks. */
public class ElectronicFenceSettingActivityTest extends HomeJobTest {

    private static Circle circle(ElectronicFenceSettingActivity setting) {
        AMap map = ((MapView) setting.findViewById(R.id.map)).getMap();
        List<Circle> circles = field(map, "circles");
        assertEquals(1, circles.size());
        return circles.get(0);
    }

    private static void assertCircle(double lat, double lng, double radius, Circle c) {
        LatLng centre = ReflectionHelpers.getField(c, "center");
        assertEquals(lat, centre.latitude, 1e-6);
        assertEquals(lng, centre.longitude, 1e-6);
        assertEquals(radius, (double) ReflectionHelpers.getField(c, "radius"), 0);
    }

    /** Opens the radius picker from the bottom bar: answers its wheel, whose value is in metres. */
    private WheelPicker picker(ElectronicFenceSettingActivity setting) {
        setting.findViewById(R.id.electronic_setting_bottom).performClick();
        return (WheelPicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_size);
    }

    private void save(ElectronicFenceSettingActivity setting, String name) {
        ((EditText) setting.findViewById(R.id.et_electronic_name)).setText(name);
        setting.findViewById(R.id.electronic_setting_save).performClick();
        host.run(1500);
    }

    private ElectronicFenceSettingActivity openSetting(View v) {
        v.performClick();
        ElectronicFenceSettingActivity setting = host.runUntil(ElectronicFenceSettingActivity.class, 5000);
        host.run(1500);
        return setting;
    }

    @Test
    public void createThenEditWithAPlaceSearch() throws Exception {
        boundShoe(0);
        Places.add("深圳市南山区学府路9号", "学府路", LAT + 0.01, LNG);
        ElectronicFenceActivity fences = openFences();
        ElectronicFenceSettingActivity setting = openSetting(fences.findViewById(R.id.iv_electronic_add));
        double[] g = gcj(LAT, LNG);
        assertCircle(g[0], g[1], 0, circle(setting));
        assertEquals("深圳市南山区科技园1号", ((TextView) setting.findViewById(R.id.adresstv)).getText().toString());
        WheelPicker wheel = picker(setting);
        wheel.setSelectedItemPosition(7);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_electronc_save).performClick();
        assertEquals("500m", ((TextView) setting.findViewById(R.id.tv_electronic_setting_distance)).getText().toString());
        assertCircle(g[0], g[1], 500, circle(setting));
        save(setting, "学校门口");
        assertEquals(setting.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        JsonObject saved = serverFences().get(0).getAsJsonObject();
        assertEquals("学校门口", saved.get("name").getAsString());
        assertEquals("500", saved.get("radius").getAsString());
        assertEquals(g[0], saved.get("latitude").getAsDouble(), 1e-6);
        assertTrue(shoe.commands().contains("add_efence"));

        host.runUntil(ElectronicFenceActivity.class, 5000);
        host.run(1500);
        setting = openSetting(rows(fences).get(0).findViewById(R.id.rl_electronic_item));
        assertEquals("学校门口", ((EditText) setting.findViewById(R.id.et_electronic_name)).getText().toString());
        assertCircle(g[0], g[1], 500, circle(setting));
        wheel = picker(setting);
        assertEquals(500, wheel.getData().get(wheel.getCurrentItemPosition()));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_electronc_save).performClick();

        ((EditText) setting.findViewById(R.id.et_electronic_name)).setText("学府路");
        setting.findViewById(R.id.electronic_search).performClick();
        host.run(1000);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.poi_listview_container).getVisibility());
        ListView places = (ListView) setting.findViewById(R.id.poi_listview);
        places.performItemClick(null, 0, 0);
        host.run(1000);
        double[] p = gcj(LAT + 0.01, LNG);
        assertCircle(p[0], p[1], 500, circle(setting));
        save(setting, "学府路");
        assertEquals(setting.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        saved = serverFences().get(0).getAsJsonObject();
        assertEquals(1, serverFences().size());
        assertEquals("学府路", saved.get("name").getAsString());
        assertEquals("500", saved.get("radius").getAsString());
        assertEquals(p[0], saved.get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void savingChecksNameRadiusAndOverlap() throws Exception {
        boundShoe(0);
        fence("公园", LAT, LNG, 300);
        ElectronicFenceActivity fences = openFences();
        ElectronicFenceSettingActivity setting = openSetting(fences.findViewById(R.id.iv_electronic_add));
        save(setting, "新围栏");
        assertEquals(setting.getString(R.string.range_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        save(setting, "");
        assertEquals(setting.getString(R.string.name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        save(setting, "一二三四五六七八九十一二三四五六");
        assertEquals(setting.getString(R.string.please_control_the_name), ShadowToast.getTextOfLatestToast());
        ((EditText) setting.findViewById(R.id.et_electronic_name)).setText("");
        setting.findViewById(R.id.electronic_search).performClick();
        assertEquals(setting.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.iv_electronicsetting_back).performClick();
        host.runUntil(ElectronicFenceActivity.class, 5000);
        host.run(1500);

        // The home placeholder is centred on the shoe, inside the other fence.
        setting = openSetting(rows(fences).get(1).findViewById(R.id.rl_electronic_item));
        assertEquals(fences.getString(R.string.home), ((EditText) setting.findViewById(R.id.et_electronic_name)).getText().toString());
        save(setting, fences.getString(R.string.home));
        assertEquals(setting.getString(R.string.efence_is_overlay_title) + "公园" + setting.getString(R.string.over_lay), ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverFences().size());
    }
}
