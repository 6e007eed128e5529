/*
 * Opens dashboard screens directly by sending an Intent from the home screen and checks what each
 * one does. Lamp taps must change both the stored user row and the server's device record, while
 * the invitation screen rejects a blank number and then sends an SMS carrying the serial number.
 * Share must hand a chooser to the system, and back must close the purchase screen. The start
 * helper waits up to 3000 for the started screen to be on top before a test touches it.
 */
package com.bradavan.mstirling.jobs;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.mstirling.activities.DazzleColourLampActivity;
import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.mstirling.activities.InvitationFamilyActivity;
import com.bradavan.mstirling.activities.ShareActivity;
import com.bradavan.mstirling.activities.TrafficPurchaseActivity;
import com.bradavan.mstirling.db.User;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that nothing in the app starts, registered and started by an Intent from the opened device. */
public class UnstartedScreensTest extends DeviceJobTest {

    private <T extends android.app.Activity> T start(HomeActivity home, Class<T> cls) {
        home.startActivity(new Intent(home, cls));
        return host.runUntil(cls, 3000);
    }

    @Test
    public void lampModeButtonsSetTheMode() throws Exception {
        HomeActivity home = openHome(100);
        DazzleColourLampActivity lamp = start(home, DazzleColourLampActivity.class);
        click(lamp, R.id.dazzle_colour_three);
        // Polls up to 30 times, because the mode toast only shows after the host has run.
        for (int i = 0; i < 30 && !"模式3".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            host.run(100);
        }
        assertEquals("模式3", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The mode is kept in two places, the user row keyed by serial number and the server's
        // device record, both as "3".
        assertEquals("3", User.getUserById(SN).light_type);
        Map<String, Object> devices = ReflectionHelpers.getField(server, "devices");
        assertEquals("3", ReflectionHelpers.getField(devices.get(SN), "lamp"));
    }

    @Test
    public void lampPowerSwitchesOnAndOff() throws Exception {
        HomeActivity home = openHome(100);
        DazzleColourLampActivity lamp = start(home, DazzleColourLampActivity.class);
        Map<String, Object> devices = ReflectionHelpers.getField(server, "devices");
        // Each pair is the expected lamp value and label after one more tap on the same button:
        // first "1" and on, then "0" and off, so the button toggles.
        String[][] taps = {{"1", "已开启"}, {"0", "未开启"}};
        for (String[] t : taps) {
            click(lamp, R.id.dazzle_colour_no_iv);
            host.run(1000);
            assertEquals(t[0], ReflectionHelpers.getField(devices.get(SN), "lamp"));
            assertEquals(t[1], ((TextView) lamp.findViewById(R.id.dazzle_colour_tv_open)).getText().toString());
        }
    }

    @Test
    public void invitationChecksTheNumberThenSendsTheSms() throws Exception {
        HomeActivity home = openHome(100);
        InvitationFamilyActivity invite = start(home, InvitationFamilyActivity.class);
        ((EditText) invite.findViewById(R.id.et_invitation_number)).setText("  ");
        click(invite, R.id.tv_invitation_send);
        toast(R.string.invitation_number_empty, 1000);
        ((EditText) invite.findViewById(R.id.et_invitation_number)).setText("13900000009");
        click(invite, R.id.tv_invitation_send);
        toast(R.string.invite_success, 3000);
        assertTrue(invite.isFinishing() || invite.isDestroyed());
        // The newest SMS in the server's outbox must go to the typed number and carry the serial
        // number as its code.
        Map<String, String> sms = server.smsOutbox().get(server.smsOutbox().size() - 1);
        assertEquals("13900000009", sms.get("phone"));
        assertEquals(SN, sms.get("code"));
    }

    @Test
    public void shareHandsTheLinkToAndroidsShare() throws Exception {
        HomeActivity home = openHome(100);
        ShareActivity share = start(home, ShareActivity.class);
        share.findViewById(R.id.shared_to_friend).performClick();
        // peekNextStartedActivity leaves the intent queued; the shared link travels inside the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://device.example/app.html"));
        toast(R.string.share_success, 1000);
    }

    @Test
    public void trafficPurchaseBackCloses() throws Exception {
        HomeActivity home = openHome(100);
        TrafficPurchaseActivity traffic = start(home, TrafficPurchaseActivity.class);
        // The back press must finish the screen, and the home screen must be on top again within
        // 1000.
        click(traffic, R.id.purchase_back_iv);
        assertTrue(traffic.isFinishing() || traffic.isDestroyed());
        host.runUntil(HomeActivity.class, 1000);
    }
}
