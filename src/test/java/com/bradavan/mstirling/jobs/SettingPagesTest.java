/*
 * Exercises the sport tab and the settings pages of the dashboard, checking views, toasts, dialogs
 * and the server's own state read by reflection. Step headers are compared after switching period
 * tabs, and the message list is followed across reopening and clearing, both on screen and in the
 * stored preferences. The renew and pay-history tests inspect the server's orders, while both
 * update tests raise the server's version.latest to 2 and put back 1 in finally, so later tests
 * still see an up-to-date app. The download's polling thread is found by scanning every live
 * thread's stack, and the help and about pages by the URL their web views last loaded.
 */
package com.bradavan.mstirling.jobs;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.mstirling.activities.FadedegreeActivity;
import com.bradavan.mstirling.activities.FeedbackActivity;
import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.mstirling.activities.MsgMgrActivity;
import com.bradavan.mstirling.activities.PayHistoryActivity;
import com.bradavan.mstirling.activities.UserHelpActivity;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.StubClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps, message list, renew, pay history, update, feedback, help and about pages. */
public class SettingPagesTest extends DeviceJobTest {

    /**
     * Inflates row i afresh through the adapter with no recycled view, so it reads the text the
     * adapter would show even when the list has not been laid out.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Clicks a period tab and reads the sport header after run(1500), so the reply for that period
     * can reach the header first.
     */
    private String header(HomeActivity home, int tab) {
        home.findViewById(tab).performClick();
        host.run(1500);
        return ((TextView) home.findViewById(R.id.tv_fragment_sport_count_size)).getText().toString();
    }

    @Test
    public void stepsByDayWeekMonth() throws Exception {
        HomeActivity home = openHome(1200);
        home.findViewById(R.id.home_rb_sport).performClick();
        host.run(1500);
        assertEquals("1200", ((TextView) home.findViewById(R.id.tv_fragment_sport_count_size)).getText().toString());
        // With 1200 steps the week header must show 1200 / 7 and the month header 1200 / 30,
        // integer division giving 171 and 40; day then goes back to 1200.
        assertEquals(String.valueOf(1200 / 7), header(home, R.id.tv_weeks_fragment_sport));
        assertEquals(String.valueOf(1200 / 30), header(home, R.id.tv_month_fragment_sport));
        assertEquals("1200", header(home, R.id.tv_day_fragment_sport));
    }

    @Test
    public void weekAndMonthRepliesAfterTheScreenClosed() throws Exception {
        HomeActivity home = openHome(1200);
        home.findViewById(R.id.home_rb_sport).performClick();
        host.run(1500);
        // host.run(0) inside the block lets the back press be handled while the server is held;
        // the run(1500) after the block lets the replies arrive for a closed screen, and the test
        // passes only if that screen ends up destroyed.
        synchronized (server) { // the server answers only after the screen has closed
            home.findViewById(R.id.tv_weeks_fragment_sport).performClick();
            home.findViewById(R.id.tv_month_fragment_sport).performClick();
            home.onBackPressed();
            host.run(0);
        }
        host.run(1500);
        assertTrue(home.isDestroyed());
    }

    @Test
    public void messageListKeptAndCleared() throws Exception {
        HomeActivity home = openHome(100);
        // A report that carries a message text makes that text the first row of the message list.
        shoe.report(22.54, 114.05, 1, 80, 0, 100, "已到达学校", 0);
        setting(home, R.id.incl_fragment_msg_mgr);
        MsgMgrActivity msgs = host.runUntil(MsgMgrActivity.class, 3000);
        ListView list = msgs.findViewById(R.id.lv_family_list);
        // Polls up to 50 times until the clear button is shown, taken here as the sign that the
        // list has loaded.
        for (int i = 0; i < 50 && !msgs.findViewById(R.id.clear_msg_btn).isShown(); i++) {
            host.run(100);
        }
        assertEquals("已到达学校", row(list, 0, R.id.msg_content));
        click(msgs, R.id.iv_family_back);
        // Waits up to 30 rounds for the message to be stored under the serial number, so the
        // reopened screen starts with it already saved.
        for (int i = 0; i < 30 && PreferencesUtil.getMessage(app, SN) == null; i++) {
            host.run(100);
        }

        home.findViewById(R.id.incl_fragment_msg_mgr).performClick();
        msgs = host.runUntil(MsgMgrActivity.class, 3000);
        list = msgs.findViewById(R.id.lv_family_list);
        // the screen asks the server for newer messages, and the reply sets a new adapter: clear after it, as a user would
        ListAdapter opened = list.getAdapter();
        // Compares by identity: the loop ends when the adapter object is replaced, not when its
        // contents change.
        for (int i = 0; i < 30 && list.getAdapter() == opened; i++) {
            host.run(100);
        }
        // Exactly one row, so the stored message and the server's reply are not listed twice.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("已到达学校", row(list, 0, R.id.msg_content));
        click(msgs, R.id.clear_msg_btn);
        // After clearing, row 0 shows the empty-list text and the stored message is gone.
        assertEquals("暂时没有任何消息", row(list, 0, R.id.msg_content));
        assertEquals(null, PreferencesUtil.getMessage(app, SN));
        click(msgs, R.id.iv_family_back);

        home.findViewById(R.id.incl_fragment_msg_mgr).performClick();
        msgs = host.runUntil(MsgMgrActivity.class, 3000);
        // With nothing stored, a freshly opened screen hides the clear button entirely.
        assertEquals(View.GONE, msgs.findViewById(R.id.clear_msg_btn).getVisibility());
    }

    @Test
    public void renewCreatesAnOrderThatStaysUnpaid() throws Exception {
        // The openid is passed in through a system property and cleared in finally, so it cannot
        // reach other tests.
        System.setProperty("sharesdk.Wechat.openid", "wx-openid-8");
        try {
            HomeActivity home = openHome(100);
            setting(home, R.id.incl_fragment_pay_one_year);
            host.run(2000);
            // orders is read by reflection from the server; one renew tap must create exactly one
            // order, with amount "2000" and paid still false.
            Map<String, Object> orders = ReflectionHelpers.getField(server, "orders");
            assertEquals(1, orders.size());
            Object order = orders.values().iterator().next();
            assertEquals("2000", ReflectionHelpers.getField(order, "amount"));
            assertFalse((Boolean) ReflectionHelpers.getField(order, "paid"));
            boolean wechat = false;
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                // The flag is OR-ed over every recorded broadcast, so a single matching register
                // action anywhere in the list is enough.
                wechat |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction());
            }
            assertTrue(wechat);
        } finally {
            System.clearProperty("sharesdk.Wechat.openid");
        }
    }

    @Test
    public void renewWithoutTheDaemonSignsInOnceThenOrders() throws Exception {
        System.setProperty("sharesdk.Wechat.openid", "wx-openid-8");
        // A daemon timer, so an unfinished task cannot keep the test JVM running; it is cancelled
        // in finally.
        Timer signInEnds = new Timer(true);
        try {
            HomeActivity home = openHome(100);
            ReflectionHelpers.setStaticField(DeviceDaemonService.class, "instance", null); // the daemon is not running
            // The cutoff at 5000 lies well past the check made about 2000 after the click, so a
            // single sign-in never sees the property removed and only a looping one reaches it.
            signInEnds.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.clearProperty("sharesdk.Wechat.openid"); // a sign-in repeated forever then ends in an error
                }
            }, 5000);
            setting(home, R.id.incl_fragment_pay);
            host.run(2000);
            Map<String, Object> orders = ReflectionHelpers.getField(server, "orders");
            assertEquals(1, orders.size());
        } finally {
            signInEnds.cancel();
            System.clearProperty("sharesdk.Wechat.openid");
        }
    }

    @Test
    public void payHistoryListsPaidOrders() throws Exception {
        HomeActivity home = openHome(100);
        // The order is created directly through the client with amount "1000" and then marked paid
        // on the server, giving the history screen exactly one paid order.
        String order = StubClient.call(DeviceDaemonService.getToken(), "action", "get_order_no", "serial_no", SN,
                "openid", "wx-openid-8", "type", "wxpay", "amount", "1000").get("order_no").getAsString();
        StubClient.markPaid(server, order);
        setting(home, R.id.incl_fragment_pay_history);
        PayHistoryActivity history = host.runUntil(PayHistoryActivity.class, 3000);
        host.run(1500);
        ListView list = history.findViewById(R.id.pay_history_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The stored amount "1000" must display as 10.00 after the currency title, a factor of 100
        // between the two.
        assertEquals(app.getString(R.string.rmb_title) + "10.00", row(list, 0, R.id.pay_amount));
    }

    @Test
    public void updateCheckUpToDateThenDialogAndDownload() throws Exception {
        HomeActivity home = openHome(100);
        setting(home, R.id.incl_fragment_set_version);
        // With the server's default version, the check only shows the up-to-date toast.
        toast(R.string.the_latest_version, 3000);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Properties settings = ReflectionHelpers.getField(server, "settings");
        // Raising version.latest to 2 makes the next check offer an update in a dialog; finally
        // puts back 1.
        settings.setProperty("version.latest", "2");
        try {
            home.findViewById(R.id.incl_fragment_set_version).performClick();
            host.run(1500);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // The first request queued with the download manager is read through its shadow.
            ShadowDownloadManager.ShadowRequest request = shadowOf(((ShadowDownloadManager) org.robolectric.shadow.api.Shadow.extract(dm)).getRequest(0));
            assertEquals("http://127.0.0.1/download/smartshoe-update.apk", request.getUri().toString());
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                // The first two bytes must be "PK", the zip signature that an APK begins with.
                assertEquals("PK", new String(in.readNBytes(2), StandardCharsets.US_ASCII)); // the update package is served
            }
        } finally {
            settings.setProperty("version.latest", "1");
        }
    }

    /** The update download's polling threads still running. */
    private static Set<Thread> pollers() {
        Set<Thread> out = new HashSet<>();
        // Any thread with a frame from a class whose name starts with the download screen's name
        // counts, nested and anonymous classes included, because their names share that prefix;
        // the set holds each thread once.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("com.bradavan.mstirling.activities.DownloadActivity")) {
                    out.add(t.getKey());
                }
            }
        }
        return out;
    }

    @Test
    public void updateDownloadWithoutStorageThenPollingEndsWithIt() throws Exception {
        HomeActivity home = openHome(100);
        Properties settings = ReflectionHelpers.getField(server, "settings");
        settings.setProperty("version.latest", "2");
        try {
            setting(home, R.id.incl_fragment_set_version);
            host.run(1500);
            // Snapshot taken before the click, so the new poller can be told apart from threads
            // already running.
            Set<Thread> polling = pollers();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick(); // no storage mounted
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager downloads = org.robolectric.shadow.api.Shadow.extract(dm);
            // Even without mounted storage, exactly one request must reach the download manager.
            assertEquals(1, downloads.getRequestCount());
            Thread poller = null;
            for (int i = 0; i < 40 && poller == null; i++) { // the polling thread may not have run yet
                host.run(50);
                poller = pollers().stream().filter(t -> !polling.contains(t)).findFirst().orElse(null);
            }
            // Marking the request successful is what must let the poller stop; join waits up to
            // 2000 and the thread must then be finished.
            shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            poller.join(2000);
            assertFalse(poller.isAlive());
        } finally {
            settings.setProperty("version.latest", "1");
        }
    }

    @Test
    public void feedbackChecksThenSends() throws Exception {
        HomeActivity home = openHome(100);
        setting(home, R.id.incl_fragment_set_feedback);
        FeedbackActivity feedback = host.runUntil(FeedbackActivity.class, 3000);
        // Each press checks one more field: empty content first, then empty contact, and only with
        // both filled does the feedback reach the server.
        click(feedback, R.id.feedback_submit);
        toast(R.string.feedback_information_can_ot_be_empty, 1000);
        ((EditText) feedback.findViewById(R.id.feedback_get_et)).setText("定位很准");
        click(feedback, R.id.feedback_submit);
        toast(R.string.contact_can_not_empty, 1000);
        ((EditText) feedback.findViewById(R.id.feedback_get_number)).setText("13800000008");
        click(feedback, R.id.feedback_submit);
        toast(R.string.thank_you, 3000);
        // The first feedback entry held by the server must carry the typed content.
        assertEquals("定位很准", server.feedback().get(0).get("content"));
    }

    @Test
    public void helpAndAboutPages() throws Exception {
        HomeActivity home = openHome(100);
        setting(home, R.id.incl_fragment_set_help);
        UserHelpActivity help = host.runUntil(UserHelpActivity.class, 3000);
        WebView helpPage = help.findViewById(R.id.webview_user_help);
        // getLastLoadedUrl gives the asset URL the view was told to load; page reads that page's
        // content, which must include its heading.
        assertEquals("file:///android_asset/html/help.html", shadowOf(helpPage).getLastLoadedUrl());
        assertTrue(page(helpPage).contains("<h2>使用帮助</h2>"));
        // The help screen is finished and given run(300) before the about row on the home screen
        // is clicked.
        help.finish();
        host.run(300);
        home.findViewById(R.id.incl_fragment_set_user).performClick();
        FadedegreeActivity about = host.runUntil(FadedegreeActivity.class, 3000);
        WebView aboutPage = about.findViewById(R.id.fadedegree_web);
        assertEquals("file:///android_asset/html/about.html", shadowOf(aboutPage).getLastLoadedUrl());
        assertTrue(page(aboutPage).contains("<h2>关于我们</h2>"));
    }
}
