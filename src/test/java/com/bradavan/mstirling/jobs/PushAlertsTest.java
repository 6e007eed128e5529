/*
 * Drives the app's push handling end to end: each test opens the home screen, sends push payloads
 * or shoe reports through the test server, and then polls the notification manager's shadow or the
 * stored preferences for the result. The notification helper rescans every posted notification
 * between short host runs, so checks tolerate delivery that lags behind the send. Other tests take
 * the push channel down, and log in a second time over a raw WebSocket, which must return the app
 * to the login screen and clear the saved password and the user's token.
 */
package com.bradavan.mstirling.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.mstirling.activities.LoginActivity_;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.utils.Converter;
import com.bradavan.mstirling.utils.FileUtil;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts from the push channel, and kicked out by a login elsewhere. */
public class PushAlertsTest extends DeviceJobTest {

    /** The notification whose text (or title) contains the given text, waited for. */
    private Notification notification(String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // At most 40 rounds, each followed by host.run(100), so the wait is bounded; after the
        // last round the helper throws instead of returning null.
        for (int i = 0; i < 40; i++) {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // Title, text and ticker are joined with spaces, so a match in any of them counts;
                // a missing field is not an error, because string concatenation turns a null
                // CharSequence into the word null.
                String all = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " " + n.tickerText;
                // The first notification containing the text wins, so callers pass text that only
                // the expected notification holds.
                if (all.contains(text)) {
                    return n;
                }
            }
            host.run(100);
        }
        throw new AssertionError("no notification with " + text);
    }

    private void say(String content) {
        // Every send in this class goes through here and must return exactly 1, so a failed send
        // is reported at the send itself rather than later as a notification timeout.
        assertEquals(1, server.push().say(uid, content));
    }

    @Test
    public void noteReminderAndDeviceAlerts() throws Exception {
        openHome(100);
        // The payload pairs keys and values with commas and separates pairs with semicolons, not
        // JSON syntax; the expected notification joins time and title as "08:00: 家长会" and shows
        // the content as its text.
        say("{\"action\",\"note\";\"title\",\"家长会\";\"content\",\"带作业本\";\"time\",\"08:00\"}");
        Notification note = notification("08:00: 家长会");
        assertEquals("带作业本", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the shoe's reports raise its alerts on the server: low power, a full charge, a switched-on fence left
        String token = PreferencesUtil.getString(app, "app_token", ""); // the app's login
        // The nickname is set first so that the fence alert can name the shoe as 甜甜.
        StubClient.call(token, "action", "set_device_info", "serial_no", SN, "nickname", "甜甜");
        // The fence centre is converted from the same 22.54, 114.05 the shoe reports; the
        // converted point's Y is sent as latitude and its X as longitude.
        Converter.Point2D school = Converter.toGCJ02Point(22.54, 114.05);
        StubClient.signedCall(token, "add_fence", "serial_no", SN, "name", "学校", "latitude", String.valueOf(school.getY()),
                "longitude", String.valueOf(school.getX()), "radius", "500");
        // The second report changes only the fourth and fifth arguments of the first, and the
        // third changes only the first coordinate, 22.54 to 22.56, which must take the shoe
        // outside the fence of radius 500; each report waits for its own alert, so the alerts are
        // checked in order.
        shoe.report(22.54, 114.05, 1, 4, 0, 100, null, 0);
        notification(app.getString(R.string.low_power_notify));
        shoe.report(22.54, 114.05, 1, 100, 1, 100, null, 0);
        notification(app.getString(R.string.full_power_notify));
        shoe.report(22.56, 114.05, 1, 100, 1, 100, null, 0);
        notification("甜甜离开了围栏「学校」");
    }

    @Test
    public void pushParsingKeepsToItsOwnDevicesAndFields() throws Exception {
        openHome(100);
        // Two pushes for a serial number that is not the user's shoe, then a note without a time:
        // none of the three may post a notification or store a message.
        say("{\"push_type\":1,\"device\":\"0861234567890999\",\"time\":1}");
        say("{\"push_type\":6,\"device\":\"0861234567890999\",\"msg\":\"别人的消息;1000\",\"time\":1}");
        say("{\"action\",\"note\";\"title\",\"缺时间\";\"content\",\"没有时间字段\"}");
        // This run gives the three pushes time to be handled before the plain-text notice is sent,
        // so the single-notification count below covers them.
        host.run(1000);
        say("[系统通知]今晚维护");
        Notification n = notification("系统通知");
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertNull(PreferencesUtil.getMessage(app, "0861234567890999"));
        // The notice's expanded view must be inflated from the msg_item layout.
        assertEquals(R.layout.msg_item, n.bigContentView.getLayoutId());
    }

    @Test
    public void customMessageWithImage() throws Exception {
        // Mounted storage is what allows the downloaded image to be checked as a file at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openHome(100);
        // Only the stored file's existence is checked, so four bytes opening the PNG signature are
        // enough content.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "notice.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'}))
                .build();
        String reply = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1/fileupload.php").post(body).build())
                .execute().body().string();
        // The upload reply's data.url is relative, and it is joined to the server root to form the
        // message's image link.
        String url = new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
        assertTrue(server.customMessage(PHONE, "放假通知", "明天放假一天", "http://127.0.0.1/" + url));
        Notification n = notification("放假通知");
        assertEquals("放假通知", n.tickerText.toString());
        // lastIndexOf keeps the leading slash, e.g. "a/b.png" gives "/b.png", and that is the name
        // FileUtil.getImageFileName receives.
        String name = url.substring(url.lastIndexOf('/'));
        assertTrue(new File(FileUtil.getImageFileName(name)).isFile());
    }

    /** The push channel goes down with the network up: the daemon tries again a few times, then stops. */
    @Test
    public void pushChannelDownIsRetriedAFewTimes() throws Exception {
        openHome(100);
        server.push().down(true);
        host.run(8000);
        // down(false) brings the channel back and returns a count that must be exactly 4, so one
        // attempt more or one fewer within run(8000) fails the test.
        assertEquals(4, server.push().down(false));
    }

    @Test
    public void kickedOutByALoginElsewhere() throws Exception {
        HomeActivity home = openHome(100);
        // A second login with the same phone number returns a fresh token and socket key, which
        // the second client then presents on the socket.
        JsonObject other = StubClient.signedCall(null, "login", "username", PHONE, "password", "secret8").getAsJsonObject("data");
        // The client's callbacks do nothing; it only has to connect and send a single login frame.
        WebSocketClient phone2 = new WebSocketClient(URI.create("ws://127.0.0.1:7272")) {
            @Override
            public void onOpen(ServerHandshake h) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connectBlocking waits for the handshake, so send is not called before the socket is
        // open.
        phone2.connectBlocking();
        phone2.send("{\"type\":\"login\",\"client_name\":\"" + other.getAsJsonObject("login_info").get("socket_key").getAsString()
                + "\",\"token\":\"" + other.get("token").getAsString() + "\", \"room_id\":\"2\"}");
        // Waits up to 5000 for the login screen; the kick-out toast and the finishing home screen
        // are checked after it appears.
        host.runUntil(LoginActivity_.class, 5000);
        assertEquals(app.getString(R.string.kickout), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing() || home.isDestroyed());
        host.run(2000);
        // After a further run(2000), the daemon's static client field, read by reflection, must be
        // null.
        assertNull(ReflectionHelpers.getStaticField(DeviceDaemonService.class, "client"));
        phone2.closeBlocking();
    }

    /** The kick-out clears the account's stored token along with the saved password. */
    @Test
    public void kickOutClearsTheStoredToken() throws Exception {
        openHome(100);
        // Here the kick-out arrives as a plain push in the comma-separated form, not through a
        // second login.
        say("action,kickout;content,您的账号已在其他设备登录");
        host.runUntil(LoginActivity_.class, 5000);
        // The extra run(500) after the login screen appears gives the stored values time to be
        // cleared before they are read.
        host.run(500);
        // The default "x" tells a stored empty password apart from a removed key, which would
        // return "x" instead.
        assertEquals("", PreferencesUtil.getString(app, "password", "x"));
        assertEquals("", User.getUserById(uid).token);
    }
}
