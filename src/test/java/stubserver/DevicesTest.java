package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.StubClient.call;
import static stubserver.StubClient.expect;
import static stubserver.StubClient.common;
import static stubserver.StubClient.post;
import static stubserver.StubClient.put;
import static stubserver.StubClient.signedCall;
import static stubserver.StubClient.token;

/** Binding and family, device settings, steps and track from reports, wscmd routing, fences, notes, orders. */
@RunWith(RobolectricTestRunner.class) // the app's tests share the in-process server, which lives in Robolectric's class loader
public class DevicesTest {
    private static final String IMEI = "861234567890123";
    private static final String SN = "0" + IMEI;
    private Server s;
    private Device shoe;
    private JsonObject admin;
    private String t;

    @Before
    public void setUp() throws Exception {
        s = Server.shared();
        s.reset();
        shoe = new Device("http://127.0.0.1", IMEI);
        admin = StubClient.register(s, "13700000001", "secret1");
        t = token(admin);
    }

    private long epoch(String local) {
        return LocalDateTime.parse(local).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** An unsigned request about the shoe: serial_no, action and kv. */
    private JsonObject dev(String token, String action, String... kv) throws Exception {
        return post(put(common(token, kv), "serial_no", SN, "action", action));
    }

    /** The app's wscmd post carries only action, cmd and productId (DeviceDaemonService.sendMessage). */
    private static void wscmd(String cmd) throws Exception {
        call(null, "action", "wscmd", "cmd", cmd);
    }

    private JsonObject bind(String token) throws Exception {
        return dev(token, "bind", "lat", "0.0", "lng", "0.0");
    }

    private static String data(JsonObject reply, String key) {
        return reply.getAsJsonObject("data").get(key).getAsString();
    }

    private static JsonObject row(JsonObject reply, int i) {
        return reply.getAsJsonArray("data").get(i).getAsJsonObject();
    }

    @Test
    public void bindingGivesAdminThenPendingMemberWithPushes() throws Exception {
        expect("404", bind(t));
        shoe.report(22.54, 114.05, 1, 80, 0, 10, null, 0);
        assertEquals("1", data(bind(t), "permission"));
        StubClient.Ws adminWs = StubClient.ws(s, admin);
        JsonObject member = StubClient.register(s, "13700000002", "secret1");
        String mt = token(member);
        StubClient.Ws memberWs = StubClient.ws(s, member);

        assertEquals("0", data(bind(mt), "permission"));
        assertEquals("action,shouquan;serial_no," + SN + ";nickname,13700000002", adminWs.next("shouquan", 3000));
        expect("409", bind(mt));
        assertEquals(0, signedCall(mt, "get_user_device_list", "uid", "").getAsJsonArray("data").size());
        expect("403", dev(mt, "get_device_info"));

        JsonObject pending = row(dev(t, "get_device_family_list"), 1);
        assertEquals("0", pending.get("state").getAsString());
        expect("403", dev(mt, "device_family_operation", "family_id", pending.get("id").getAsString(), "operation", "1"));
        expect("200", dev(t, "device_family_operation", "family_id", pending.get("id").getAsString(), "operation", "1"));
        assertTrue(memberWs.next("authoried", 3000).startsWith("action,authoried;serial_no," + SN));
        assertEquals("0", row(signedCall(mt, "get_user_device_list", "uid", ""), 0).get("permission").getAsString());

        expect("403", dev(mt, "set_device_info", "nickname", "小明"));
        expect("200", dev(mt, "set_device_info", "relation", "妈妈"));
        expect("200", dev(t, "set_device_info", "nickname", "小明"));
        expect("200", dev(t, "set_device_info", "birth", "2016-3-5"));
        expect("400", dev(t, "set_device_info", "height", "abc"));
        expect("200", dev(t, "deep_sleep", "switch", "1", "stime", "2130", "etime", "0700"));
        JsonObject info = dev(t, "get_device_info");
        assertEquals("小明", data(info, "nickname"));
        assertEquals("2016-03-05", data(info, "birth"));
        assertEquals("2130", data(info, "sleep_stime"));
        assertEquals("妈妈", data(dev(mt, "get_device_info"), "relation"));

        expect("200", signedCall(t, "unbind_relation", "uid", "", "family_id", pending.get("id").getAsString(),
                "serial_no", SN, "operation", "0"));
        assertEquals("action,remove;serial_no," + SN + ";nickname,小明", memberWs.next("remove", 3000));
        adminWs.close();
        memberWs.close();
    }

    @Test
    public void stepsAndTrackComeFromReports() throws Exception {
        s.setClock(Clock.fixed(LocalDateTime.parse("2024-05-15T10:30:00").atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        shoe.report(22.50, 114.00, 1, 90, 0, 5000, null, epoch("2024-05-14T23:00:00"));
        shoe.report(22.51, 114.01, 1, 90, 0, 100, null, epoch("2024-05-15T09:10:00"));
        shoe.report(22.52, 114.02, 1, 89, 0, 250, null, epoch("2024-05-15T09:40:00"));
        shoe.report(22.53, 114.03, 2, 88, 1, 400, null, epoch("2024-05-15T10:05:00"));
        bind(t);

        JsonArray day = dev(t, "get_device_step", "type", "1").getAsJsonArray("data");
        assertEquals(11, day.size());
        assertEquals("250", day.get(9).getAsJsonObject().get("step").getAsString());
        assertEquals("150", day.get(10).getAsJsonObject().get("step").getAsString());
        JsonArray week = dev(t, "get_device_step", "type", "2").getAsJsonArray("data");
        assertEquals("{\"step\":\"5400\",\"time\":\"202420\"}", week.get(week.size() - 1).toString());
        JsonArray month = dev(t, "get_device_step", "type", "3").getAsJsonArray("data");
        assertEquals("{\"step\":\"5400\",\"time\":\"2024-05\"}", month.get(11).toString());

        JsonObject track = signedCall(t, "get_device_track", "uid", "", "serial_no", SN, "stime", String.valueOf(epoch("2024-05-15T09:00:00")),
                "etime", String.valueOf(epoch("2024-05-15T10:00:00")));
        assertEquals(2, track.getAsJsonArray("data").size());
        assertEquals(String.valueOf(epoch("2024-05-15T09:40:00")), row(track, 1).get("ctime").getAsString());
        expect("402", dev(t, "get_device_track", "stime", "0", "etime", "1", "sign", "x"));
    }

    @Test
    public void wscmdRoutesToDeviceAndSocket() throws Exception {
        shoe.report(22.54, 114.05, 1, 80, 0, 10, "进入学校", 0);
        bind(t);
        StubClient.Ws ws = StubClient.ws(s, admin);
        String key = admin.getAsJsonObject("login_info").get("socket_key").getAsString();
        wscmd("action,getpgs;serial_no," + SN + ";socket_key," + key);
        assertTrue(ws.next("\"device\":\"" + SN + "\"", 3000).contains("\"latitude\":22.54"));
        wscmd("action,get_push_msg;serial_no," + SN + ";socket_key," + key + ";timestamp,0;appid,1");
        assertTrue(ws.next("\"push_type\":6", 3000).contains("进入学校;"));
        wscmd("action,agps;serial_no," + SN);
        wscmd("action,upload_mode;serial_no," + SN + ";mode,3;appid,1");
        wscmd("action,shutdown;serial_no," + SN);
        assertEquals("3", data(dev(t, "get_device_info"), "upload_type"));
        assertEquals("{\"errcode\":\"200\",\"errmsg\":\"成功\",\"data\":[{\"cmd\":\"locate\"},{\"cmd\":\"upload_mode\",\"mode\":\"3\"},{\"cmd\":\"shutdown\"}]}",
                shoe.commands());
        assertTrue(shoe.commands().contains("\"data\":[]"));
        shoe.report(22.55, 114.06, 2, 70, 1, 20, null, 0);
        assertTrue(ws.next("\"latitude\":22.55", 3000).contains("\"isCharging\":1"));
        ws.close();
    }

    @Test
    public void fencesNotesAndUnpaidOrders() throws Exception {
        shoe.report(22.54, 114.05, 1, 80, 0, 10, null, 0);
        bind(t);
        String[] fence = {"uid", "", "serial_no", SN, "name", "家\t1", "longitude", "114.05", "latitude", "22.54", "radius", "500"};
        expect("200", signedCall(t, "add_fence", fence));
        expect("402", post(put(common(t, fence), "sign", "x", "action", "add_fence")));
        String id = row(dev(t, "get_fence"), 0).get("id").getAsString();
        expect("200", signedCall(t, "set_fence_switch", "serial_no", SN, "id", id, "switch", "0"));
        assertEquals("0", row(dev(t, "get_fence"), 0).get("eswitch").getAsString());
        expect("200", signedCall(t, "del_fence", "serial_no", SN, "id", id));
        assertEquals(0, dev(t, "get_fence").getAsJsonArray("data").size());

        StubClient.Ws ws = StubClient.ws(s, admin);
        if (LocalTime.now().getSecond() >= 57) {
            Thread.sleep(4000);
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        expect("200", call(t, "action", "add_note", "title", "打疫苗", "content", "带上本子", "date", now));
        assertTrue(ws.next("\"note\"", 4000).contains("\"title\",\"打疫苗\";\"content\",\"带上本子\""));
        String noteId = call(t, "action", "get_note", "month", now.substring(0, 7)).getAsJsonObject("data")
                .getAsJsonArray("notes").get(0).getAsJsonObject().get("note_id").getAsString();
        expect("200", call(t, "action", "edit_note", "note_id", noteId, "title", "体检", "content", "", "date", now));
        expect("404", call(t, "action", "del_note", "note_id", "999"));
        assertEquals(0, call(t, "action", "del_note", "note_id", noteId).getAsJsonObject("data").getAsJsonArray("notes").size());

        expect("400", call(t, "serial_no", SN, "openid", "wx-1", "action", "get_order_no", "type", "wxpay", "amount", "1"));
        JsonObject order = call(t, "serial_no", SN, "openid", "wx-1", "action", "get_order_no", "type", "wxpay", "amount", "2000");
        assertEquals("30", order.get("expire_time").getAsString());
        assertEquals(0, dev(t, "pay_history").getAsJsonArray("data").size());
        StubClient.markPaid(s, order.get("order_no").getAsString());
        assertEquals("2000", row(dev(t, "pay_history"), 0).get("amount").getAsString());
        ws.close();
    }
}
