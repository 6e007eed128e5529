/*
 * Robolectric tests that drive the child's profile through its screens and then check what reached
 * the stub server. openProfile signs in, opens the first bound device from the list and taps the
 * home avatar. edit and save enter and leave the editing screen, submit answers the newest picker
 * dialog, and drag moves a ruler with synthetic touches. Each test first has the shoe report and
 * an account bind it, since the profile needs a bound device. The steps must run in order because
 * host.run and host.runUntil advance the app until the replies and screens each check relies on
 * have arrived.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.mstirling.view.ScaleRulerView;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubClient;

import static com.bradavan.mstirling.activities.DeviceListTest.IMEI;
import static com.bradavan.mstirling.activities.DeviceListTest.PHONE;
import static com.bradavan.mstirling.activities.DeviceListTest.PW;
import static com.bradavan.mstirling.activities.DeviceListTest.SN;
import static com.bradavan.mstirling.activities.DeviceListTest.bindAndName;
import static com.bradavan.mstirling.activities.DeviceListTest.row;
import static com.bradavan.mstirling.activities.DeviceListTest.shoe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child's profile, from the home screen's avatar. */
public class BabyProfileTest extends JobTest {

    /**
     * Clicks row 0 of the bound list, so the signed-in account must already have bound the device.
     * Control then passes through HomeActivity to the profile screen.
     */
    private AdministratorSetBabyActivity openProfile() {
        EquipmentListActivity list = DeviceListTest.loaded(host, signIn(PHONE, PW));
        row((ListView) list.findViewById(R.id.list_equipment_yes), 0).findViewById(R.id.item_equipment_rl).performClick();
        host.runUntil(HomeActivity.class, 5000).findViewById(R.id.iv_home_baby).performClick();
        AdministratorSetBabyActivity profile = host.runUntil(AdministratorSetBabyActivity.class, 5000);
        // Gives the profile's first server reply time to fill its rows before any test reads them.
        host.run(1000);
        return profile;
    }

    /**
     * row is the layout id of one profile row. Its value is the text of that row's
     * tv_setting_content child.
     */
    private static String content(AdministratorSetBabyActivity profile, int row) {
        return ((TextView) profile.findViewById(row).findViewById(R.id.tv_setting_content)).getText().toString();
    }

    /** Drags the ruler by the given number of units (left raises the value), as a finger would. */
    private static void drag(ScaleRulerView ruler, int units) {
        // Ten dp in pixels is taken as one ruler unit. At density 1.0, drag(ruler, 10) moves the
        // finger 100 px, from x=500 to x=400.
        float unit = 10 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float x = 500;
        // All three events share the down time t. MOVE and UP land on the same x, so the ruler
        // settles where the finger lifts.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - units * unit, 50, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - units * unit, 50, 0));
    }

    /**
     * Returns the editing screen, waiting up to 3000 ms of host time for it to come to the front.
     */
    private SetBabyInformationActivity edit(AdministratorSetBabyActivity profile, int row) {
        profile.findViewById(row).performClick();
        return host.runUntil(SetBabyInformationActivity.class, 3000);
    }

    /**
     * Returns only once the profile screen is in front again, so the caller can read the updated
     * row straight away.
     */
    private void save(SetBabyInformationActivity screen) {
        screen.findViewById(R.id.set_baby_save).performClick();
        host.runUntil(AdministratorSetBabyActivity.class, 5000);
    }

    /**
     * Sets the dialog view's first children in order, so the picker's wheels must be its leading
     * children. For example, submit(2018, 3, 5) fills three wheels that the profile shows as
     * 2018.03.05.
     */
    private static void submit(int... values) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheels = (ViewGroup) shadowOf(picker).getView();
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void adminEditsTheChildsProfile() throws Exception {
        shoe();
        bindAndName(account(PHONE, PW), "小明");
        AdministratorSetBabyActivity profile = openProfile();
        assertEquals("小明", content(profile, R.id.administrator_nickname));

        SetBabyInformationActivity screen = edit(profile, R.id.administrator_nickname);
        ((EditText) screen.findViewById(R.id.set_baby_name)).setText("小");
        // A one-character name is refused with the namelength toast, and the screen stays open, so
        // the same field is edited again below.
        screen.findViewById(R.id.set_baby_save).performClick();
        // Lets the toast be posted before it is read.
        host.run(100);
        assertEquals(app.getString(R.string.namelength), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.set_baby_name)).setText("小红");
        save(screen);
        assertEquals("小红", content(profile, R.id.administrator_nickname));

        profile.findViewById(R.id.administrator_identify).performClick();
        SelectStatusActivity status = host.runUntil(SelectStatusActivity.class, 3000);
        // Picking mother and confirming returns to the profile, which then shows the mother
        // string.
        status.findViewById(R.id.bt_select_mother).performClick();
        status.findViewById(R.id.rl_select_status_conf).performClick();
        host.runUntil(AdministratorSetBabyActivity.class, 5000);
        assertEquals(app.getString(R.string.mother), content(profile, R.id.administrator_identify));

        profile.findViewById(R.id.administrator_age).performClick();
        submit(2018, 3, 5);
        host.run(1000);
        assertEquals("2018.03.05", content(profile, R.id.administrator_age));

        profile.findViewById(R.id.administrator_gender).performClick();
        // Index 1 on the single wheel is shown as female, and the server later holds sex "2" for
        // it.
        submit(1);
        host.run(1000);
        assertEquals(app.getString(R.string.female), content(profile, R.id.administrator_gender));

        screen = edit(profile, R.id.administrator_height);
        // Ten units to the left raises the height, giving 130cm after save.
        drag((ScaleRulerView) screen.findViewById(R.id.scal_set_baby_height), 10);
        save(screen);
        assertEquals("130cm", content(profile, R.id.administrator_height));

        screen = edit(profile, R.id.administrator_weight);
        // The weight screen reuses the scal_set_baby_height ruler id. Five units give 25kg.
        drag((ScaleRulerView) screen.findViewById(R.id.scal_set_baby_height), 5);
        save(screen);
        assertEquals("25kg", content(profile, R.id.administrator_weight));

        // A 40×30 JPEG is written to the public Pictures folder before the avatar is tapped, for
        // the choose-photo path to use.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "child.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.rl_administrator_baby).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        host.run(2000);
        assertEquals(app.getString(R.string.avatar_upload_success), ShadowToast.getTextOfLatestToast());

        // Reads the device record back with the app's stored token. The birth date the profile
        // shows as 2018.03.05 is held as 2018-03-05, and female is held as "2".
        JsonObject info = StubClient.call(PreferencesUtil.getString(app, "app_token", ""), "action", "get_device_info",
                "serial_no", SN).getAsJsonObject("data");
        assertEquals("小红", info.get("nickname").getAsString());
        assertEquals(app.getString(R.string.mother), info.get("relation").getAsString());
        assertEquals("2018-03-05", info.get("birth").getAsString());
        assertEquals("2", info.get("sex").getAsString());
        assertEquals("130", info.get("height").getAsString());
        assertEquals("25", info.get("weight").getAsString());
        assertTrue(info.get("image").getAsString().length() > 0);
    }

    @Test
    public void onlyTheAdminEditsTheProfile() throws Exception {
        shoe();
        // The other phone binds first and so becomes the admin. PHONE binds later and is approved
        // with operation "1", using its family id from the admin's list.
        String admin = bindAndName(account("13800000002", PW), "小明");
        JsonObject me = account(PHONE, PW);
        StubClient.bind(StubClient.token(me), IMEI);
        StubClient.call(admin, "action", "device_family_operation", "serial_no", SN, "family_id",
                DeviceListTest.familyId(admin, me.get("uid").getAsString()), "operation", "1");
        AdministratorSetBabyActivity profile = openProfile();
        profile.findViewById(R.id.administrator_nickname).performClick();
        host.run(100);
        // A member who is not admin gets the not_admin_not_modify toast instead of the editing
        // screen.
        assertEquals(app.getString(R.string.not_admin_not_modify), ShadowToast.getTextOfLatestToast());

    }

    @Test
    public void takePhotoOnlyWithTheCameraAllowed() throws Exception {
        shoe();
        bindAndName(account(PHONE, PW), "小明");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "child.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AdministratorSetBabyActivity profile = openProfile();
        // The app is denied the camera before the first take-photo tap.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        profile.findViewById(R.id.rl_administrator_baby).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        // Answers the app's runtime permission request with a refusal, so no upload succeeds.
        host.denyRequestedPermissions();
        host.run(2000);
        assertNotEquals(app.getString(R.string.avatar_upload_success), ShadowToast.getTextOfLatestToast());

        // The second attempt is not answered with a refusal, and this time the upload succeeds.
        profile.findViewById(R.id.rl_administrator_baby).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        host.run(2000);
        assertEquals(app.getString(R.string.avatar_upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sexIsCachedOnTheDevicesRecordAfterBinding() throws Exception {
        shoe();
        account(PHONE, PW);
        DeviceListTest.loaded(host, signIn(PHONE, PW)).findViewById(R.id.rl_equipment_add).performClick();
        host.runUntil(ScanningActivity.class, 3000).findViewById(R.id.rl_scanning_serial_number).performClick();
        SerialNumberActivity entry = host.runUntil(SerialNumberActivity.class, 3000);
        ((EditText) entry.findViewById(R.id.et_serialnumber)).setText(IMEI);
        entry.findViewById(R.id.tv_serialnumber).performClick();
        // Binding by a typed serial goes straight to the profile, with no local device record yet.
        AdministratorSetBabyActivity profile = host.runUntil(AdministratorSetBabyActivity.class, 5000); // nothing cached yet
        host.run(1000);
        SetBabyInformationActivity screen = edit(profile, R.id.administrator_nickname);
        ((EditText) screen.findViewById(R.id.set_baby_name)).setText("小红");
        save(screen);
        profile.findViewById(R.id.administrator_gender).performClick();
        submit(1);
        host.run(1000);
        // The local User record is keyed by the serial SN. After the name and gender edits it
        // holds sex 2 and the new nickname.
        User cached = User.getUserById(SN);
        assertEquals(2, cached.sex);
        assertEquals("小红", cached.nickname);
    }
}
