/*
 * Robolectric tests of the device list and its binding flows, plus static helpers that other test
 * classes import. shoe makes the stub server know the device, and bindAndName binds it for an
 * account and names the child. loaded waits for the list's first reply, online waits for the push
 * login, and row builds a list row from the adapter. The typed or scanned value is IMEI, while
 * server calls and the serial_no preference use SN. Tests drive the app with host and check both
 * the views and the stub server's state.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.Host;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import java.util.Map;

import stubserver.Device;
import stubserver.Server;
import stubserver.StubClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list: open, unbind, bind by serial number or QR code, waiting for the admin. */
public class DeviceListTest extends JobTest {
    static final String IMEI = "861234567890123";
    /**
     * SN is IMEI with a leading "0", 16 characters in all.
     */
    static final String SN = "0" + IMEI;
    static final String PHONE = "13800000001";
    /**
     * ADMIN is a second phone that binds first in the waiting test.
     */
    static final String ADMIN = "13800000002";
    static final String PW = "secret1";

    /** The shoe reports once, so the server knows it. */
    static void shoe() throws Exception {
        new Device("http://127.0.0.1", IMEI).report(22.54, 114.05, 1, 80, 0, 100, null, 0);
    }

    /** A phone binds the shoe with this login (its first binder becomes the admin) and names the child. */
    static String bindAndName(JsonObject login, String nickname) throws Exception {
        // Binds with the login's token, then names the child through set_device_info on SN. The
        // token is returned so callers can act as this phone, for example to approve members.
        String t = StubClient.token(login);
        StubClient.bind(t, IMEI);
        StubClient.call(t, "action", "set_device_info", "serial_no", SN, "nickname", nickname);
        return t;
    }

    /** The family id of the member with this uid, as the admin's family list names it. */
    static String familyId(String adminToken, String uid) throws Exception {
        // Scans the admin's family list in order. Returns null when no member has this uid.
        for (JsonElement m : StubClient.call(adminToken, "action", "get_device_family_list", "serial_no", SN).getAsJsonArray("data")) {
            if (m.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return m.getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    /** The device list once its first reply has been shown. */
    static EquipmentListActivity loaded(Host host, EquipmentListActivity list) {
        // Polls every 50 ms, at most 400 times (20 s of host time), until the list has an adapter
        // or the empty view is visible. The list is returned even if neither happens, so a later
        // assertion fails instead.
        for (int i = 0; i < 400 && ((ListView) list.findViewById(R.id.list_equipment_yes)).getAdapter() == null
                && list.findViewById(R.id.ll_equipment_empty).getVisibility() != View.VISIBLE; i++) {
            host.run(50);
        }
        return list;
    }

    /** Runs until the app's push socket is logged in to the server as this account. */
    static void online(Host host, Server server, JsonObject login) {
        // Reads the push server's private sessions map by reflection. The first element of each
        // value holds the uid.
        Map<?, String[]> sessions = ReflectionHelpers.getField(server.push(), "sessions");
        String uid = login.get("uid").getAsString();
        // 100 tries at 50 ms give up after 5 s of host time.
        for (int i = 0; i < 100; i++) {
            for (String[] s : sessions.values()) {
                if (s[0].equals(uid)) {
                    return;
                }
            }
            host.run(50);
        }
        throw new AssertionError("push socket not logged in");
    }

    /** A list row as the app's adapter builds it. */
    static View row(AbsListView lv, int i) {
        // A null convertView makes the adapter build a fresh row, so clicks on it run the
        // adapter's listeners without any layout pass.
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void listOpensTheDevice() throws Exception {
        shoe();
        bindAndName(account(PHONE, PW), "小明");
        EquipmentListActivity list = loaded(host, signIn(PHONE, PW));
        // the home screen's device icon leads back to the list: each time its reply is shown
        for (int round = 0; round < 5; round++) {
            View row = row((ListView) list.findViewById(R.id.list_equipment_yes), 0);
            assertEquals("小明", ((TextView) row.findViewById(R.id.item_equipment_name)).getText().toString());
            row.findViewById(R.id.item_equipment_rl).performClick();
            host.runUntil(HomeActivity.class, 5000).findViewById(R.id.iv_home_device).performClick();
            // Opening a device stores its SN under serial_no.
            assertEquals(SN, PreferencesUtil.getString(app, "serial_no", ""));
            list = loaded(host, host.runUntil(EquipmentListActivity.class, 5000));
        }
    }

    /** Recreated, e.g. on rotation, the dashboard shows its tab once, not the restored one under a new one. */
    @Test
    public void openedDeviceRecreatedShowsOneTab() throws Exception {
        shoe();
        bindAndName(account(PHONE, PW), "小明");
        EquipmentListActivity list = loaded(host, signIn(PHONE, PW));
        row((ListView) list.findViewById(R.id.list_equipment_yes), 0).findViewById(R.id.item_equipment_rl).performClick();
        host.runUntil(HomeActivity.class, 5000);
        host.run(1000);
        // recreate hands back the new activity. Exactly one child in home_fl means the restored
        // tab was not stacked under a new one.
        HomeActivity home = (HomeActivity) host.recreate();
        host.run(1000);
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.home_fl)).getChildCount());
    }

    @Test
    public void unbindRemovesTheRowAndShowsTheEmptyList() throws Exception {
        shoe();
        bindAndName(account(PHONE, PW), "小明");
        EquipmentListActivity list = loaded(host, signIn(PHONE, PW));
        ListView lv = list.findViewById(R.id.list_equipment_yes);
        // The delete icon opens a confirm dialog. After confirming, the empty view shows and the
        // list is gone.
        row(lv, 0).findViewById(R.id.item_equipment_detele).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        host.run(1000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_equipment_empty).getVisibility());
        assertEquals(View.GONE, lv.getVisibility());
    }

    @Test
    public void typedSerialMakesTheFirstBinderAdmin() throws Exception {
        shoe();
        // The account has no device, so the list starts empty.
        account(PHONE, PW);
        EquipmentListActivity list = loaded(host, signIn(PHONE, PW));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_equipment_empty).getVisibility());
        list.findViewById(R.id.rl_equipment_add).performClick();
        host.runUntil(ScanningActivity.class, 3000).findViewById(R.id.rl_scanning_serial_number).performClick();
        SerialNumberActivity entry = host.runUntil(SerialNumberActivity.class, 3000);
        ((EditText) entry.findViewById(R.id.et_serialnumber)).setText(IMEI);
        entry.findViewById(R.id.tv_serialnumber).performClick();
        host.runUntil(AdministratorSetBabyActivity.class, 5000);
        // The first binder is sent on to set up the child's profile, and the serial is stored.
        assertEquals(SN, PreferencesUtil.getString(app, "serial_no", ""));
    }

    /** Back in the app after leaving it by the home button, the scanner has its camera and scans again. */
    @Test
    public void scannerRestartsAfterLeavingTheApp() throws Exception {
        // Registers a back-facing camera so the scanner view can open one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        account(PHONE, PW);
        loaded(host, signIn(PHONE, PW)).findViewById(R.id.rl_equipment_add).performClick();
        View scanner = host.runUntil(ScanningActivity.class, 3000).findViewById(R.id.zxing_view);
        // mCamera and mSpotAble are the scanner view's private fields, read by reflection before
        // and after leaving by the home button.
        assertNotNull(ReflectionHelpers.getField(scanner, "mCamera"));
        host.homeAndBack();
        assertNotNull(ReflectionHelpers.getField(scanner, "mCamera"));
        assertTrue(ReflectionHelpers.<Boolean>getField(scanner, "mSpotAble"));
    }

    @Test
    public void serialNumberChecks() throws Exception {
        shoe();
        bindAndName(account(PHONE, PW), "小明");
        EquipmentListActivity list = loaded(host, signIn(PHONE, PW));
        list.findViewById(R.id.iv_equippmentlist_add).performClick();
        host.runUntil(ScanningActivity.class, 3000).findViewById(R.id.rl_scanning_serial_number).performClick();
        SerialNumberActivity entry = host.runUntil(SerialNumberActivity.class, 3000);
        // An empty serial is refused with a toast.
        entry.findViewById(R.id.tv_serialnumber).performClick();
        host.run(100);
        assertEquals(app.getString(R.string.serial_number_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.et_serialnumber)).setText(IMEI);
        // IMEI is already bound to this account, so the device_has_add toast follows.
        entry.findViewById(R.id.tv_serialnumber).performClick();
        host.run(100);
        assertEquals(app.getString(R.string.device_has_add), ShadowToast.getTextOfLatestToast());
    }

    /** Binding by QR code as a later binder, then waiting: the screen closes once the admin approves. */
    @Test
    public void scannedCodeMakesALaterBinderWaitForTheAdmin() throws Exception {
        shoe();
        String admin = bindAndName(account(ADMIN, PW), "小明");
        JsonObject me = account(PHONE, PW);
        EquipmentListActivity list = loaded(host, signIn(PHONE, PW));
        // The push login must be in place before scanning, so that the admin's approval can reach
        // the waiting screen.
        online(host, server, me);
        list.findViewById(R.id.rl_equipment_add).performClick();
        ScanningActivity scan = host.runUntil(ScanningActivity.class, 3000);
        // Calls the scanner's private delegate directly with IMEI, as a successful scan would. The
        // result prefills the serial entry screen.
        QRCodeView.Delegate scanner = ReflectionHelpers.getField(scan.findViewById(R.id.zxing_view), "mDelegate");
        scanner.onScanQRCodeSuccess(IMEI);
        SerialNumberActivity entry = host.runUntil(SerialNumberActivity.class, 3000);
        assertEquals(IMEI, ((EditText) entry.findViewById(R.id.et_serialnumber)).getText().toString());
        entry.findViewById(R.id.tv_serialnumber).performClick();
        OrdinaryMembersActivity waiting = host.runUntil(OrdinaryMembersActivity.class, 5000);

        String id = familyId(admin, me.get("uid").getAsString());
        // Operation "1" on the new member's family id is the admin's approval. It closes the
        // waiting screen and brings back the list.
        StubClient.call(admin, "action", "device_family_operation", "serial_no", SN, "family_id", id, "operation", "1");
        host.runUntil(EquipmentListActivity.class, 5000);
        assertTrue(waiting.isFinishing());
        host.run(1000);
        assertEquals("小明", ((TextView) row((ListView) host.top().findViewById(R.id.list_equipment_yes), 0)
                .findViewById(R.id.item_equipment_name)).getText().toString());
    }

    /** A user who denies the camera still reaches the scanning screen (to type the number), once. */
    @Test
    public void deniedCameraOpensTheScanningScreenOnce() throws Exception {
        shoe();
        account(PHONE, PW);
        EquipmentListActivity list = loaded(host, signIn(PHONE, PW));
        // The app is denied the camera before the add tap.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        list.findViewById(R.id.rl_equipment_add).performClick();
        host.denyRequestedPermissions();
        int scans = 0;
        // getNextStartedActivity drains the queue of started activities, so each start of
        // ScanningActivity is counted once.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            scans += new ComponentName(app, ScanningActivity.class).equals(i.getComponent()) ? 1 : 0;
        }
        assertEquals(1, scans);
    }

    /** The waiting screen restored by Android on its own (the process had ended, no daemon yet) still leads back to the list. */
    @Test
    public void restoredWaitingScreenLeadsBackToTheList() {
        // Launched on its own, with no list beneath, the waiting screen's back button must still
        // open the list.
        host.launch(OrdinaryMembersActivity.class).findViewById(R.id.iv_ordinary_back).performClick();
        host.runUntil(EquipmentListActivity.class, 3000);
    }
}
