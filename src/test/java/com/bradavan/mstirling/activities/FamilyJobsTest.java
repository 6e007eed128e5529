/*
 * Robolectric tests of family membership on one shoe, run against a stub server. In each test one
 * account binds and names the shoe, other accounts bind the same device, and the test then
 * accepts, rejects or removes them. That happens either by tapping rows in FamilyActivity or by
 * direct StubClient calls made in the admin's name. Each test calls shoe() first, creates the
 * accounts, signs in, and only then calls DeviceListTest.online. Results are checked twice: on
 * screen (row counts, visibility) and on the server through devices().
 */
package com.bradavan.mstirling.activities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import stubserver.StubClient;

import static com.bradavan.mstirling.activities.DeviceListTest.IMEI;
import static com.bradavan.mstirling.activities.DeviceListTest.PHONE;
import static com.bradavan.mstirling.activities.DeviceListTest.PW;
import static com.bradavan.mstirling.activities.DeviceListTest.SN;
import static com.bradavan.mstirling.activities.DeviceListTest.bindAndName;
import static com.bradavan.mstirling.activities.DeviceListTest.row;
import static com.bradavan.mstirling.activities.DeviceListTest.shoe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family members (requests by push, accept, reject, remove) and the invitation by QR code and share. */
public class FamilyJobsTest extends JobTest {
    /**
     * Phone numbers of the extra accounts. In the first two tests they ask to join PHONE's shoe;
     * in removedMemberLosesTheDevice and rejectedRequestIsToldToTheWaitingPhone, MEMBER is the
     * admin instead.
     */
    static final String MEMBER = "13800000003";
    static final String OTHER = "13800000004";

    /**
     * A bind by a second account to an already bound shoe is what makes a family request reach the
     * admin's phone in these tests.
     */
    static void bind(JsonObject login) throws Exception {
        StubClient.bind(StubClient.token(login), IMEI);
    }

    /**
     * Counts the entries of the "data" array from a signed get_user_device_list call: 1 means the
     * account holds the shoe, 0 that it does not.
     */
    static int devices(JsonObject login) throws Exception {
        return StubClient.signedCall(StubClient.token(login), "get_user_device_list").getAsJsonArray("data").size();
    }

    /**
     * Expects the delete icon to open a dialog straight away; otherwise getLatestDialog would
     * return an earlier dialog, or none.
     */
    static void confirmDelete(View row) {
        row.findViewById(R.id.item_family_detele).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
    }

    @Test
    public void adminAcceptsRejectsAndRemovesFamily() throws Exception {
        shoe();
        JsonObject me = account(PHONE, PW);
        bindAndName(me, "小明");
        JsonObject member = account(MEMBER, PW);
        JsonObject other = account(OTHER, PW);
        DeviceListTest.loaded(host, signIn(PHONE, PW));
        DeviceListTest.online(host, server, me);

        // No tap is made: the request alone brings FamilyActivity up on the signed-in admin phone,
        // and runUntil waits up to 5000 ms for it.
        bind(member);
        FamilyActivity family = host.runUntil(FamilyActivity.class, 5000);
        host.run(1000);
        ListView lv = family.findViewById(R.id.lv_family_list);
        // Row 0 is the admin, marked by the admin badge; row 1 is the requester, still showing its
        // accept button.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.item_family_admin).getVisibility());
        // Accepting hides the button and gives the member the shoe on the server, so its device
        // count becomes 1.
        row(lv, 1).findViewById(R.id.item_family_accept).performClick();
        host.run(1000);
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.item_family_accept).getVisibility());
        assertEquals(1, devices(member));

        bind(other);
        // A second request opens a new family screen on top, so the loop waits up to 100 × 50 ms
        // for the top activity to change before the list is read again.
        for (int i = 0; i < 100 && host.top() == family; i++) {
            host.run(50);
        }
        family = (FamilyActivity) host.top();
        host.run(1000);
        lv = family.findViewById(R.id.lv_family_list);
        assertEquals(3, lv.getAdapter().getCount());
        // Row 2 is the pending request from OTHER; confirming its removal drops the list from 3
        // rows to 2 and leaves OTHER with no device.
        confirmDelete(row(lv, 2));
        host.run(1000);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(0, devices(other));

        // Removing an already accepted member (row 1) also takes the shoe from that member,
        // leaving only the admin row.
        confirmDelete(row(lv, 1));
        host.run(1000);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(0, devices(member));
    }

    @Test
    public void requestInTheBackgroundIsANotificationOpeningFamily() throws Exception {
        shoe();
        JsonObject me = account(PHONE, PW);
        bindAndName(me, "小明");
        JsonObject member = account(MEMBER, PW);
        DeviceListTest.loaded(host, signIn(PHONE, PW));
        DeviceListTest.online(host, server, me);
        // The app's only running process is reported as IMPORTANCE_CACHED, so the app sees itself
        // in the background; the request must then come as a notification rather than by opening
        // the screen.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));

        bind(member);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Notifications are posted from another thread's reply, so the loop polls up to 100 × 50
        // ms before asserting that exactly one was shown.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            host.run(50);
            shown = shadowOf(nm).getAllNotifications();
        }
        assertEquals(1, shown.size());
        // The PendingIntent's saved intent carries the shoe's serial number in the "imei" extra.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SN, open.getStringExtra("imei"));
        // Sending the PendingIntent has to open FamilyActivity with the request still pending at
        // row 1.
        shown.get(0).contentIntent.send();
        FamilyActivity family = host.runUntil(FamilyActivity.class, 5000);
        host.run(1000);
        ListView lv = family.findViewById(R.id.lv_family_list);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.item_family_accept).getVisibility());
    }

    @Test
    public void removedMemberLosesTheDevice() throws Exception {
        shoe();
        // Here MEMBER is the admin, and the String that bindAndName returns is used as the admin's
        // token in the calls below.
        String admin = bindAndName(account(MEMBER, PW), "小明");
        JsonObject me = account(PHONE, PW);
        bind(me);
        // familyId finds the id of the relation between PHONE's account and the shoe.
        // device_family_operation with operation "1" accepts it before the phone signs in;
        // rejectedRequestIsToldToTheWaitingPhone sends "0" to reject.
        String id = DeviceListTest.familyId(admin, me.get("uid").getAsString());
        StubClient.call(admin, "action", "device_family_operation", "serial_no", SN, "family_id", id, "operation", "1");
        EquipmentListActivity list = DeviceListTest.loaded(host, signIn(PHONE, PW));
        DeviceListTest.online(host, server, me);
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_equipment_yes).getVisibility());

        // After unbind_relation, the open device list must switch to its empty layout within 1500
        // ms, without a manual refresh.
        StubClient.signedCall(admin, "unbind_relation", "serial_no", SN, "family_id", id, "operation", "0");
        host.run(1500);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_equipment_empty).getVisibility());
    }

    @Test
    public void rejectedRequestIsToldToTheWaitingPhone() throws Exception {
        shoe();
        String admin = bindAndName(account(MEMBER, PW), "小明");
        JsonObject me = account(PHONE, PW);
        bind(me);
        String id = DeviceListTest.familyId(admin, me.get("uid").getAsString());
        EquipmentListActivity list = DeviceListTest.loaded(host, signIn(PHONE, PW));
        DeviceListTest.online(host, server, me);

        StubClient.call(admin, "action", "device_family_operation", "serial_no", SN, "family_id", id, "operation", "0");
        host.run(1500);
        // The toast is built from R.string.invote_policy, the admin's nickname "小明" and
        // R.string.policy_title, in that order.
        assertEquals(app.getString(R.string.invote_policy) + "小明" + app.getString(R.string.policy_title), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_equipment_empty).getVisibility());
    }

    @Test
    public void inviteShowsTheDeviceCodeAndShares() throws Exception {
        shoe();
        bindAndName(account(PHONE, PW), "小明");
        EquipmentListActivity list = DeviceListTest.loaded(host, signIn(PHONE, PW));
        // The first device row opens the dashboard, and the third cell (index 2) of its
        // second_line grid opens the family screen.
        row((ListView) list.findViewById(R.id.list_equipment_yes), 0).findViewById(R.id.item_equipment_rl).performClick();
        HomeActivity home = host.runUntil(HomeActivity.class, 5000);
        host.run(500);
        row((GridView) home.findViewById(R.id.second_line), 2).performClick();
        FamilyActivity family = host.runUntil(FamilyActivity.class, 5000);
        host.run(1000);
        assertEquals(View.VISIBLE, family.findViewById(R.id.iv_family_add).getVisibility());
        // The add icon is visible to the admin and opens the invitation screen. The extra 2000 ms
        // lets that screen load before the serial number shown there is read.
        family.findViewById(R.id.iv_family_add).performClick();
        QrcodeInvitationFamilyActivity invite = host.runUntil(QrcodeInvitationFamilyActivity.class, 5000);
        host.run(2000);
        assertEquals(SN, ((TextView) invite.findViewById(R.id.invitation_family_number)).getText().toString());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.rl_invitation).getVisibility());
        // peekNextStartedActivity reads the started chooser without removing it. Its EXTRA_INTENT
        // is the send intent, whose text names the shoe by nickname.
        invite.findViewById(R.id.tv_qrcode_invitation).performClick();
        Intent chooser = shadowOf(app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("邀请您一起关注小明的动态"));
        host.run(200);
        // About 200 ms after the chooser starts, the screen reports success with a share_success
        // toast.
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }
}
