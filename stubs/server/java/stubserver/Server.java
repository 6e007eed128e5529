/**
 * Stand-in for the app's backend (the maker's server can't be had here), listening on 127.0.0.1.
 * HTTP (default port 80): POST /boloyu.php with every form action the app sends (accounts and
 * tokens, SMS codes kept in an outbox, devices and family members, device settings, fences, notes,
 * steps and tracks from the device's reports, weather from weather.json, version check, orders that
 * stay unpaid, pay history, feedback, wscmd commands); POST /fileupload.php stores an image and GET
 * serves it back; POST /device.php is the shoe's side (see Device), whose reports raise the low power,
 * full power and fence alerts; GET /download/ serves the update package; GET /sms_outbox.php and
 * POST /admin.php (custom_push) is for runs and tests. The push channel is Push.
 * All state is in memory. Start: {@code java stubserver.Server [--http 80] [--ws 7272] [--data stubs/server]}.
 */
package stubserver;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.bradavan.dtlite.DtUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    static final String SECRET = "YOUR_SIGN_SECRET";
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})");
    private static final Pattern MONTH = Pattern.compile("(\\d{4})\\D?(\\d{1,2})");
    private static Server shared;

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Account {
        String uid, phone = "", password = "", nickname = "", identity = "", image = "";
        String token, socketKey;
        int loginTimes;
    }

    static class Member {
        String id, uid, permission, state, relation = "";
    }

    static class Report {
        long time;
        double lat, lng;
        int type, power, charging, step;
    }

    static class Fence {
        String id, name, latitude, longitude, radius, eswitch = "1";
    }

    static class Dev {
        String sn, nickname = "", birth = "", sex = "1", height = "120", weight = "20", image = "";
        String uploadType = "2", sleepSwitch = "0", sleepStart = "", sleepEnd = "", lamp = "0";
        long expire, lastContact;
        boolean lowPower, fullPower;
        final List<Member> members = new ArrayList<>();
        final List<Fence> fences = new ArrayList<>();
        final List<Report> reports = new ArrayList<>();
        final List<String[]> messages = new ArrayList<>();
        final List<Map<String, String>> commands = new ArrayList<>();
    }

    static class Note {
        String id, uid, title, content, date, addTime;
        long at;
        boolean reminded;
    }

    static class Order {
        String orderNo, sn, amount;
        int months;
        long time;
        boolean paid;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Properties settings = new Properties();
    private final File dataDir;
    private final List<JsonObject> cities = new ArrayList<>();
    private Push push;
    private Clock clock = Clock.systemDefaultZone();

    private int nextId;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> openids = new HashMap<>();
    private final Map<String, Dev> devices = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<Map<String, String>> smsOutbox = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public Server(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, "server.properties")), StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, "weather.json")), StandardCharsets.UTF_8)) {
            for (JsonElement e : new JsonParser().parse(r).getAsJsonObject().getAsJsonArray("cities")) {
                cities.add(e.getAsJsonObject());
            }
        }
        reset();
    }

    /** Starts HTTP and the WebSocket on 127.0.0.1, with the ping and note-reminder timer. */
    public static Server start(int httpPort, int wsPort, File dataDir) throws IOException {
        Server s = new Server(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 50);
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        s.push = new Push(s, wsPort);
        s.push.start();
        s.push.awaitStart();
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stubserver-timer");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(s.push::ping, 25, 25, TimeUnit.SECONDS);
        timer.scheduleAtFixedRate(s::remindNotes, 1, 1, TimeUnit.SECONDS);
        return s;
    }

    /** One server per JVM on the default ports (80, 7272) with the data in stubs/server; for tests. */
    public static synchronized Server shared() throws IOException {
        if (shared == null) {
            shared = start(80, 7272, new File("stubs/server"));
        }
        return shared;
    }

    public Push push() {
        return push;
    }

    /** Forgets every account, device, note, order and file, and closes the push sockets. */
    public synchronized void reset() {
        nextId = 10000;
        accounts.clear();
        openids.clear();
        devices.clear();
        codes.clear();
        smsOutbox.clear();
        notes.clear();
        orders.clear();
        feedback.clear();
        files.clear();
        clock = Clock.systemDefaultZone();
        if (push != null) {
            push.reset();
        }
    }

    /** Tests may fix "now" (today's steps, online state); reset() restores the system clock. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The SMS gateway's outbox: {phone, code, type, time} in sending order. */
    public synchronized List<Map<String, String>> smsOutbox() {
        return new ArrayList<>(smsOutbox);
    }

    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Pushes a custom "[title]text" message (with "&amp;&amp;&amp;url" when imageUrl is given) to an account by phone or uid. */
    public synchronized boolean customMessage(String account, String title, String text, String imageUrl) {
        Account a = byPhone(account);
        if (a == null) {
            a = byUid(account);
        }
        if (a == null) {
            return false;
        }
        String content = "[" + title + "]" + text;
        if (imageUrl != null && imageUrl.length() > 0) {
            content += "&amp;&amp;&amp;" + imageUrl;
        }
        return push.say(a.uid, content) > 0;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1" : host) + "/";
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                Map<String, Object> reply;
                if (path.equals("/boloyu.php")) {
                    reply = action(form(body), base);
                } else if (path.equals("/fileupload.php")) {
                    reply = upload(body, ex.getRequestHeaders().getFirst("Content-Type"));
                } else if (path.equals("/device.php")) {
                    reply = deviceAction(form(body));
                } else if (path.equals("/admin.php")) {
                    reply = adminAction(form(body));
                } else {
                    reply = error("404", "接口不存在");
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/sms_outbox.php")) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(smsOutbox()).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data = file(path.substring(1));
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
                            ? "application/vnd.android.package-archive" : "image/jpeg", data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized byte[] file(String name) throws IOException {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        String update = settings.getProperty("version.file", "");
        File f = new File(dataDir, update);
        if (name.equals("download/" + update) && update.length() > 0 && f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                return readAll(in);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    // ---------------------------------------------------------------- replies and checks

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = error("200", "成功");
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static Map<String, Object> error(String code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errcode", code);
        r.put("errmsg", msg);
        return r;
    }

    private static Fail fail(String code, String msg) {
        return new Fail(code, msg);
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw fail("400", "缺少参数: " + key);
        }
        return v.trim();
    }

    private static int number(String v, int min, int max, String key) {
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= min && n <= max) {
                return n;
            }
        } catch (Exception e) {
            // falls through to the error
        }
        throw fail("400", "参数错误: " + key);
    }

    private static double decimal(String v, String key) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            throw fail("400", "参数错误: " + key);
        }
    }

    /** The app signs the map as it stands before the keys named in "after" are put. */
    private static void checkSign(Map<String, String> p, String... after) {
        Map<String, String> signed = new HashMap<>(p);
        for (String k : after) {
            signed.remove(k);
        }
        String sign = p.get("sign");
        if (sign == null || !sign.equalsIgnoreCase(DtUtils.getSign(signed, SECRET))) {
            throw fail("402", "签名错误");
        }
    }

    private Account auth(Map<String, String> p) {
        String token = p.get("token");
        for (Account a : accounts) {
            if (token != null && !token.isEmpty() && token.equals(a.token)) {
                return a;
            }
        }
        throw fail("401", "登录已失效，请重新登录");
    }

    private Account byPhone(String phone) {
        for (Account a : accounts) {
            if (!a.phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account a : accounts) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private Account byKey(String key) {
        for (Account a : accounts) {
            if (key != null && key.equals(a.socketKey)) {
                return a;
            }
        }
        return null;
    }

    /** A 15-digit IMEI is stored with the leading "0" the app adds when binding. */
    static String serial(String s) {
        s = s == null ? "" : s.trim();
        return s.matches("\\d{15}") ? "0" + s : s;
    }

    private Dev dev(String sn) {
        Dev d = devices.get(serial(sn));
        if (d == null) {
            throw fail("404", "设备不存在");
        }
        return d;
    }

    private static Member memberOf(Dev d, Account a) {
        for (Member m : d.members) {
            if (a != null && m.uid.equals(a.uid)) {
                return m;
            }
        }
        return null;
    }

    /** The caller's accepted membership of the device named by serial_no. */
    private Member member(Dev d, Account a) {
        Member m = memberOf(d, a);
        if (m == null || !"1".equals(m.state)) {
            throw fail("403", "您未绑定该设备");
        }
        return m;
    }

    /** The device named by serial_no, once the token and the caller's accepted membership are checked. */
    private Dev device(Map<String, String> p) {
        Account a = auth(p);
        Dev d = dev(p.get("serial_no"));
        member(d, a);
        return d;
    }

    private long now() {
        return clock.millis();
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace(',', '，').replace(';', '；');
    }

    private String displayName(Account a) {
        return clean(!a.nickname.isEmpty() ? a.nickname : !a.phone.isEmpty() ? a.phone : a.uid);
    }

    private String deviceName(Dev d) {
        return clean(d.nickname.isEmpty() ? d.sn : d.nickname);
    }

    // ---------------------------------------------------------------- boloyu.php actions

    synchronized Map<String, Object> action(Map<String, String> p, String base) {
        try {
            String action = p.containsKey("action") ? p.get("action") : "";
            switch (action) {
                case "login": return login(p);
                case "third_login": return thirdLogin(p);
                case "get_register_code": return registerCode(p);
                case "bind_account": return bindAccount(p);
                case "change_password": return changePassword(p);
                case "get_user_info":
                    checkSign(p, "action");
                    return ok(userInfo(auth(p)));
                case "set_user_info": return setUserInfo(p);
                case "get_user_device_list": return deviceList(p);
                case "bind": return bind(p);
                case "unbind_device": return unbindDevice(p);
                case "get_device_info": return deviceInfo(p);
                case "set_device_info": return setDeviceInfo(p);
                case "deep_sleep": return deepSleep(p);
                case "set_upload_type": {
                    Dev d = device(p);
                    d.uploadType = String.valueOf(number(need(p, "type"), 1, 5, "type"));
                    return ok(null);
                }
                case "get_device_step": return steps(p);
                case "get_device_track": return track(p);
                case "get_device_family_list": return familyList(p, base);
                case "device_family_operation": return familyOperation(p);
                case "unbind_relation": return unbindRelation(p);
                case "get_fence": {
                    Dev d = device(p);
                    List<Object> list = new ArrayList<>();
                    for (Fence f : d.fences) {
                        list.add(f);
                    }
                    return ok(list);
                }
                case "add_fence": return addFence(p);
                case "set_fence_switch": return fenceSwitch(p);
                case "del_fence": return delFence(p);
                case "get_weather": return weather(p);
                case "get_note": return noteList(p);
                case "add_note":
                case "edit_note": return saveNote(p, action.equals("add_note"));
                case "del_note": return delNote(p);
                case "check_version": return checkVersion(p, base);
                case "get_order_no": return order(p);
                case "pay_history": return payHistory(p);
                case "advice": {
                    Account a = auth(p);
                    Map<String, String> f = new LinkedHashMap<>();
                    f.put("uid", a.uid);
                    f.put("content", need(p, "content"));
                    f.put("contact_way", p.containsKey("contact_way") ? p.get("contact_way") : "");
                    f.put("time", String.valueOf(now() / 1000));
                    feedback.add(f);
                    return ok(null);
                }
                case "send_invitation_sms": {
                    // The SMS gateway sends the invited phone the device's serial number to bind.
                    Dev d = device(p);
                    Map<String, String> sms = new LinkedHashMap<>();
                    sms.put("phone", need(p, "phone"));
                    sms.put("code", d.sn);
                    sms.put("type", "invite");
                    sms.put("time", String.valueOf(now() / 1000));
                    smsOutbox.add(sms);
                    return ok(null);
                }
                case "wscmd": return wscmd(p);
                default: return error("405", "未知的操作: " + action);
            }
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    // accounts

    private Account newAccount() {
        Account a = new Account();
        a.uid = id();
        accounts.add(a);
        return a;
    }

    private Map<String, Object> userInfo(Account a) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", a.uid);
        u.put("nickname", a.nickname);
        u.put("identity", a.identity);
        u.put("image", a.image);
        u.put("account", a.phone);
        return u;
    }

    /** Every login issues a new token and socket key; the older ones stop working (one session per account). */
    private Map<String, Object> loginReply(Account a) {
        a.token = hex(16);
        a.socketKey = hex(8);
        a.loginTimes++;
        Map<String, Object> info = userInfo(a);
        info.put("token", a.token);
        info.put("socket_key", a.socketKey);
        info.put("login_times", String.valueOf(a.loginTimes));
        info.put("online", "1");
        List<Object> taocan = new ArrayList<>();
        for (String t : settings.getProperty("taocan", "").split(";")) {
            String[] f = t.split(",");
            if (f.length == 5) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", f[0]);
                r.put("name", f[1]);
                r.put("months", f[2]);
                r.put("user_amount", Integer.parseInt(f[3]));
                r.put("tele_amount", Integer.parseInt(f[4]));
                taocan.add(r);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", a.uid);
        data.put("token", a.token);
        data.put("time", String.valueOf(now() / 1000));
        data.put("is_binded", a.phone.isEmpty() ? "0" : "1");
        data.put("login_info", info);
        data.put("taocan", taocan);
        return ok(data);
    }

    private Map<String, Object> login(Map<String, String> p) {
        checkSign(p, "action");
        Account a = byPhone(need(p, "username"));
        if (a == null || !a.password.equals(need(p, "password"))) {
            throw fail("410", "用户名或密码错误");
        }
        return loginReply(a);
    }

    private Map<String, Object> thirdLogin(Map<String, String> p) {
        String key = (p.containsKey("type") ? p.get("type") : "1") + ":" + need(p, "openid");
        Account a = openids.get(key);
        if (a == null) {
            a = newAccount();
            a.nickname = p.containsKey("nickname") ? p.get("nickname") : "";
            openids.put(key, a);
        }
        return loginReply(a);
    }

    private Map<String, Object> registerCode(Map<String, String> p) {
        String phone = need(p, "username");
        String type = need(p, "type");
        Account a = byPhone(phone);
        if (type.equals("1") && a != null) {
            throw fail("409", "该手机号已注册");
        } else if (type.equals("2") && a == null) {
            throw fail("412", "该手机号未注册");
        } else if (type.equals("3")) {
            auth(p);
        } else if (!type.equals("1") && !type.equals("2")) {
            throw fail("400", "参数错误: type");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + ":" + type, new String[]{code, String.valueOf(now())});
        Map<String, String> sms = new LinkedHashMap<>();
        sms.put("phone", phone);
        sms.put("code", code);
        sms.put("type", type);
        sms.put("time", String.valueOf(now() / 1000));
        smsOutbox.add(sms);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("has_account", a != null ? 1 : 0);
        return ok(data);
    }

    private static void checkPassword(String pw) {
        if (pw.length() < 6 || pw.length() > 20) {
            throw fail("400", "密码长度为6-20位");
        }
    }

    private Map<String, Object> bindAccount(Map<String, String> p) {
        checkSign(p, "action", "token");
        String phone = need(p, "username");
        String pw = need(p, "password");
        String type = need(p, "vcode_type");
        String[] code = codes.get(phone + ":" + type);
        long ttl = Long.parseLong(settings.getProperty("sms.minutes", "10")) * 60000L;
        if (code == null || !code[0].equals(need(p, "vcode")) || now() - Long.parseLong(code[1]) > ttl) {
            throw fail("411", "验证码错误或已过期");
        }
        Account a = byPhone(phone);
        Map<String, Object> reply;
        if (type.equals("1")) {
            if (a != null) {
                throw fail("409", "该手机号已注册");
            }
            checkPassword(pw);
            a = newAccount();
            a.phone = phone;
            a.password = pw;
            reply = loginReply(a);
        } else if (type.equals("2")) {
            if (a == null) {
                throw fail("412", "该手机号未注册");
            }
            checkPassword(pw);
            a.password = pw;
            a.token = null;
            reply = ok(null);
        } else if (type.equals("3")) {
            Account t = auth(p);
            if (a == null) {
                checkPassword(pw);
                t.phone = phone;
                t.password = pw;
                a = t;
            } else if (a != t) {
                // The phone already has an account (the app hid the password fields): the
                // third-party sign-in now opens that account.
                for (Map.Entry<String, Account> e : openids.entrySet()) {
                    if (e.getValue() == t) {
                        e.setValue(a);
                    }
                }
                t.token = null;
            }
            reply = loginReply(a);
        } else {
            throw fail("400", "参数错误: vcode_type");
        }
        codes.remove(phone + ":" + type);
        return reply;
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        checkSign(p, "action");
        Account a = auth(p);
        if (!a.phone.equals(need(p, "username"))) {
            throw fail("403", "账号不匹配");
        }
        String pw = need(p, "password");
        checkPassword(pw);
        a.password = pw;
        a.token = null;
        return ok(null);
    }

    private Map<String, Object> setUserInfo(Map<String, String> p) {
        Account a = auth(p);
        if (p.containsKey("identity")) {
            a.identity = need(p, "identity");
        } else if (p.containsKey("nickname")) {
            a.nickname = need(p, "nickname");
        } else if (p.containsKey("image")) {
            a.image = need(p, "image");
        } else {
            throw fail("400", "缺少参数");
        }
        return ok(null);
    }

    // devices and family

    private Map<String, Object> deviceList(Map<String, String> p) {
        checkSign(p, "action");
        Account a = auth(p);
        List<Object> list = new ArrayList<>();
        for (Dev d : devices.values()) {
            Member m = memberOf(d, a);
            if (m != null && "1".equals(m.state)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("serial_no", d.sn);
                row.put("nickname", d.nickname);
                row.put("permission", m.permission);
                list.add(row);
            }
        }
        return ok(list);
    }

    private Map<String, Object> bind(Map<String, String> p) {
        Account a = auth(p);
        need(p, "serial_no");
        Dev d = dev(p.get("serial_no"));
        Member m = memberOf(d, a);
        if (m != null) {
            throw fail("409", "1".equals(m.state) ? "您已绑定该设备" : "已申请绑定，请等待管理员同意");
        }
        m = new Member();
        m.id = id();
        m.uid = a.uid;
        if (d.members.isEmpty()) {
            m.permission = "1";
            m.state = "1";
            if (d.expire == 0) {
                d.expire = LocalDate.now(clock).plusMonths(Long.parseLong(settings.getProperty("service.months", "12")))
                        .atStartOfDay(clock.getZone()).toInstant().toEpochMilli();
            }
        } else {
            m.permission = "0";
            m.state = "0";
            for (Member o : d.members) {
                if ("1".equals(o.permission)) {
                    push.say(o.uid, "action,shouquan;serial_no," + d.sn + ";nickname," + displayName(a));
                }
            }
        }
        d.members.add(m);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("permission", m.permission);
        return ok(data);
    }

    private void removeMember(Dev d, Member m, boolean notify) {
        d.members.remove(m);
        if (notify) {
            push.say(m.uid, "action,remove;serial_no," + d.sn + ";nickname," + deviceName(d));
        }
    }

    /** The admin leaving unbinds everyone; a member leaving removes only that member. */
    private void leave(Dev d, Member m) {
        if ("1".equals(m.permission)) {
            for (Member o : new ArrayList<>(d.members)) {
                removeMember(d, o, o != m);
            }
        } else {
            removeMember(d, m, false);
        }
    }

    private Map<String, Object> unbindDevice(Map<String, String> p) {
        Account a = auth(p);
        Dev d = dev(p.get("serial_no"));
        Member m = memberOf(d, a);
        if (m == null) {
            throw fail("403", "您未绑定该设备");
        }
        leave(d, m);
        return ok(null);
    }

    private Map<String, Object> deviceInfo(Map<String, String> p) {
        Account a = auth(p);
        Dev d = dev(p.get("serial_no"));
        Member m = member(d, a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("serial_no", d.sn);
        data.put("permission", m.permission);
        data.put("relation", m.relation);
        data.put("nickname", d.nickname);
        data.put("birth", d.birth);
        data.put("sex", d.sex);
        data.put("height", d.height);
        data.put("weight", d.weight);
        data.put("phone", "");
        data.put("image", d.image.isEmpty() ? null : d.image);
        data.put("expire_time", d.expire == 0 ? "" : Instant.ofEpochMilli(d.expire).atZone(clock.getZone()).toLocalDate().toString());
        data.put("upload_type", d.uploadType);
        data.put("sleep_switch", d.sleepSwitch);
        data.put("sleep_stime", d.sleepStart);
        data.put("sleep_etime", d.sleepEnd);
        data.put("type", d.lamp);
        return ok(data);
    }

    private Map<String, Object> setDeviceInfo(Map<String, String> p) {
        Account a = auth(p);
        Dev d = dev(p.get("serial_no"));
        Member m = member(d, a);
        if (p.containsKey("relation")) {
            m.relation = need(p, "relation");
            return ok(null);
        }
        if (!"1".equals(m.permission)) {
            throw fail("403", "只有管理员可以修改宝贝资料");
        }
        if (p.containsKey("nickname")) {
            d.nickname = need(p, "nickname");
        } else if (p.containsKey("birth")) {
            Matcher b = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(need(p, "birth"));
            if (!b.matches()) {
                throw fail("400", "参数错误: birth");
            }
            d.birth = String.format("%s-%02d-%02d", b.group(1), Integer.parseInt(b.group(2)), Integer.parseInt(b.group(3)));
        } else if (p.containsKey("sex")) {
            d.sex = String.valueOf(number(need(p, "sex"), 1, 2, "sex"));
        } else if (p.containsKey("height")) {
            d.height = String.valueOf(number(need(p, "height"), 30, 250, "height"));
        } else if (p.containsKey("weight")) {
            d.weight = String.valueOf(number(need(p, "weight"), 2, 200, "weight"));
        } else if (p.containsKey("image")) {
            d.image = need(p, "image");
        } else if (p.containsKey("type")) {
            d.lamp = String.valueOf(number(need(p, "type"), 0, 4, "type"));
        } else {
            throw fail("400", "缺少参数");
        }
        return ok(null);
    }

    private Map<String, Object> deepSleep(Map<String, String> p) {
        Dev d = device(p);
        String sw = need(p, "switch");
        if (sw.equals("1")) {
            String s = need(p, "stime");
            String e = need(p, "etime");
            if (!s.matches("([01]\\d|2[0-3])[0-5]\\d") || !e.matches("([01]\\d|2[0-3])[0-5]\\d")) {
                throw fail("400", "参数错误: stime/etime");
            }
            d.sleepStart = s;
            d.sleepEnd = e;
        } else if (!sw.equals("0")) {
            throw fail("400", "参数错误: switch");
        }
        d.sleepSwitch = sw;
        return ok(null);
    }

    private Map<String, Object> familyList(Map<String, String> p, String base) {
        Dev d = device(p);
        List<Object> list = new ArrayList<>();
        for (Member m : d.members) {
            Account u = byUid(m.uid);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", m.id);
            row.put("uid", m.uid);
            row.put("nickname", u.nickname.isEmpty() ? u.phone : u.nickname);
            row.put("identity", m.relation.isEmpty() ? u.identity : m.relation);
            row.put("image", u.image);
            row.put("permission", m.permission);
            row.put("state", m.state);
            list.add(row);
        }
        Map<String, Object> r = ok(list);
        r.put("domain", base);
        return r;
    }

    private Member family(Dev d, String id) {
        for (Member m : d.members) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw fail("404", "成员不存在");
    }

    private Map<String, Object> familyOperation(Map<String, String> p) {
        Account a = auth(p);
        Dev d = dev(p.get("serial_no"));
        Member me = member(d, a);
        if (!"1".equals(me.permission)) {
            throw fail("403", "只有管理员可以操作");
        }
        Member m = family(d, p.get("family_id"));
        String op = need(p, "operation");
        if (!"0".equals(m.state) || !(op.equals("0") || op.equals("1"))) {
            throw fail("400", "参数错误: operation");
        }
        if (op.equals("1")) {
            m.state = "1";
            push.say(m.uid, "action,authoried;serial_no," + d.sn + ";nickname," + deviceName(d));
            return error("200", "已同意");
        }
        removeMember(d, m, true);
        return error("200", "已拒绝");
    }

    private Map<String, Object> unbindRelation(Map<String, String> p) {
        checkSign(p, "action");
        Account a = auth(p);
        Dev d = dev(p.get("serial_no"));
        Member me = member(d, a);
        Member m = family(d, p.get("family_id"));
        if (m == me) {
            leave(d, me);
        } else if ("1".equals(me.permission)) {
            removeMember(d, m, true);
        } else {
            throw fail("403", "只有管理员可以操作");
        }
        return ok(null);
    }

    // fences

    private Fence fence(Dev d, String id) {
        for (Fence f : d.fences) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        throw fail("404", "围栏不存在");
    }

    private Map<String, Object> addFence(Map<String, String> p) {
        checkSign(p, "action");
        Dev d = device(p);
        Fence f;
        if (p.containsKey("id")) {
            f = fence(d, p.get("id"));
        } else {
            f = new Fence();
            f.id = id();
        }
        String name = need(p, "name");
        decimal(need(p, "latitude"), "latitude");
        decimal(need(p, "longitude"), "longitude");
        f.radius = String.valueOf(number(need(p, "radius"), 1, 100000, "radius"));
        f.name = name;
        f.latitude = p.get("latitude").trim();
        f.longitude = p.get("longitude").trim();
        if (!d.fences.contains(f)) {
            d.fences.add(f);
        }
        return ok(null);
    }

    private Map<String, Object> fenceSwitch(Map<String, String> p) {
        checkSign(p, "action");
        Dev d = device(p);
        Fence f = fence(d, p.get("id"));
        f.eswitch = String.valueOf(number(need(p, "switch"), 0, 1, "switch"));
        return ok(null);
    }

    private Map<String, Object> delFence(Map<String, String> p) {
        checkSign(p, "action");
        Dev d = device(p);
        d.fences.remove(fence(d, p.get("id")));
        return ok(null);
    }

    // steps, track, weather

    /** Steps per day and hour: a report's step is the day's running count, so each report adds its rise. */
    private Map<LocalDate, int[]> stepsByHour(Dev d) {
        Map<LocalDate, int[]> out = new HashMap<>();
        LocalDate day = null;
        int prev = 0;
        for (Report r : d.reports) {
            LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochSecond(r.time), clock.getZone());
            if (!t.toLocalDate().equals(day)) {
                day = t.toLocalDate();
                prev = 0;
            }
            int rise = r.step >= prev ? r.step - prev : r.step;
            prev = r.step;
            out.computeIfAbsent(day, k -> new int[24])[t.getHour()] += rise;
        }
        return out;
    }

    private static int total(Map<LocalDate, int[]> steps, LocalDate from, LocalDate to) {
        int sum = 0;
        for (Map.Entry<LocalDate, int[]> e : steps.entrySet()) {
            if (!e.getKey().isBefore(from) && !e.getKey().isAfter(to)) {
                for (int n : e.getValue()) {
                    sum += n;
                }
            }
        }
        return sum;
    }

    private static Map<String, Object> stepRow(int step, String time) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("step", String.valueOf(step));
        row.put("time", time);
        return row;
    }

    /** Week label as the app reads it: year of the week's Sunday + n where Dec 31 + 7n falls in that Mon-Sun week. */
    static String weekLabel(LocalDate sunday) {
        long days = ChronoUnit.DAYS.between(LocalDate.of(sunday.getYear() - 1, 12, 31), sunday);
        return String.format("%d%02d", sunday.getYear(), (days + 6) / 7);
    }

    private Map<String, Object> steps(Map<String, String> p) {
        Dev d = device(p);
        int type = number(need(p, "type"), 1, 3, "type");
        Map<LocalDate, int[]> steps = stepsByHour(d);
        LocalDateTime now = LocalDateTime.now(clock);
        LocalDate today = now.toLocalDate();
        List<Object> list = new ArrayList<>();
        if (type == 1) {
            int[] hours = steps.containsKey(today) ? steps.get(today) : new int[24];
            for (int h = 0; h <= now.getHour(); h++) {
                list.add(stepRow(hours[h], String.valueOf(h)));
            }
        } else if (type == 2) {
            LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            for (int i = 7; i >= 0; i--) {
                LocalDate from = monday.minusWeeks(i);
                list.add(stepRow(total(steps, from, from.plusDays(6)), weekLabel(from.plusDays(6))));
            }
        } else {
            for (int i = 11; i >= 0; i--) {
                YearMonth m = YearMonth.from(today).minusMonths(i);
                list.add(stepRow(total(steps, m.atDay(1), m.atEndOfMonth()), m.toString()));
            }
        }
        return ok(list);
    }

    private Map<String, Object> track(Map<String, String> p) {
        checkSign(p, "action");
        Dev d = device(p);
        long from;
        long to;
        try {
            from = Long.parseLong(need(p, "stime"));
            to = Long.parseLong(need(p, "etime"));
        } catch (NumberFormatException e) {
            throw fail("400", "参数错误: stime/etime");
        }
        List<Object> list = new ArrayList<>();
        for (Report r : d.reports) {
            if (r.time >= from && r.time <= to) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("latitude", String.valueOf(r.lat));
                row.put("longitude", String.valueOf(r.lng));
                row.put("ctime", String.valueOf(r.time));
                row.put("location_type", r.type == 0 ? 3 : r.type);
                list.add(row);
            }
        }
        return ok(list);
    }

    private Map<String, Object> weather(Map<String, String> p) {
        checkSign(p, "action", "latitude", "longitude");
        auth(p);
        double lat = decimal(need(p, "latitude"), "latitude");
        double lng = decimal(need(p, "longitude"), "longitude");
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject c : cities) {
            double dy = c.get("latitude").getAsDouble() - lat;
            double dx = (c.get("longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = c;
            }
        }
        if (best == null) {
            throw fail("404", "暂无天气数据");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("city", best.get("city").getAsString());
        data.put("high", best.get("high").getAsString());
        data.put("low", best.get("low").getAsString());
        data.put("type", best.get("type").getAsString());
        return ok(data);
    }

    // notes

    private long noteTime(String date) {
        Matcher m = DATE.matcher(date);
        if (!m.find()) {
            throw fail("400", "参数错误: date");
        }
        try {
            return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5))).atZone(clock.getZone()).toInstant().toEpochMilli();
        } catch (Exception e) {
            throw fail("400", "参数错误: date");
        }
    }

    private Map<String, Object> monthNotes(Account a, YearMonth month, String label) {
        List<Note> list = new ArrayList<>();
        for (Note n : notes) {
            if (n.uid.equals(a.uid) && YearMonth.from(Instant.ofEpochMilli(n.at).atZone(clock.getZone())).equals(month)) {
                list.add(n);
            }
        }
        list.sort((x, y) -> Long.compare(x.at, y.at));
        List<Object> rows = new ArrayList<>();
        for (Note n : list) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("note_id", n.id);
            row.put("title", n.title);
            row.put("content", n.content);
            row.put("date", n.date);
            row.put("add_time", n.addTime);
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("month", label);
        data.put("notes", rows);
        return ok(data);
    }

    private Map<String, Object> noteList(Map<String, String> p) {
        Account a = auth(p);
        String label = need(p, "month");
        Matcher m = MONTH.matcher(label);
        if (!m.find() || Integer.parseInt(m.group(2)) < 1 || Integer.parseInt(m.group(2)) > 12) {
            throw fail("400", "参数错误: month");
        }
        return monthNotes(a, YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))), label);
    }

    private Note note(Account a, String id) {
        for (Note n : notes) {
            if (n.id.equals(id) && n.uid.equals(a.uid)) {
                return n;
            }
        }
        throw fail("404", "日程不存在");
    }

    private Map<String, Object> saveNote(Map<String, String> p, boolean add) {
        Account a = auth(p);
        Note n = add ? new Note() : note(a, p.get("note_id"));
        String title = need(p, "title");
        String date = need(p, "date");
        n.at = noteTime(date);
        n.title = title;
        n.content = p.containsKey("content") && !p.get("content").trim().isEmpty() ? p.get("content") : title;
        n.date = date;
        // A note whose minute has already passed is not reminded.
        n.reminded = n.at + 60000 <= now();
        if (add) {
            n.id = id();
            n.uid = a.uid;
            n.addTime = LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            notes.add(n);
        }
        YearMonth month = YearMonth.from(Instant.ofEpochMilli(n.at).atZone(clock.getZone()));
        return monthNotes(a, month, month.toString());
    }

    private Map<String, Object> delNote(Map<String, String> p) {
        Account a = auth(p);
        Note n = note(a, p.get("note_id"));
        notes.remove(n);
        YearMonth month = YearMonth.from(Instant.ofEpochMilli(n.at).atZone(clock.getZone()));
        return monthNotes(a, month, month.toString());
    }

    /** Runs every second: pushes each due note to its owner, in the format the app splits on ';' and ','. */
    synchronized void remindNotes() {
        for (Note n : notes) {
            if (!n.reminded && n.at <= now()) {
                n.reminded = true;
                String time = Instant.ofEpochMilli(n.at).atZone(clock.getZone()).format(DateTimeFormatter.ofPattern("HH:mm"));
                push.say(n.uid, "{\"action\",\"note\";\"title\",\"" + clean(n.title) + "\";\"content\",\""
                        + clean(n.content) + "\";\"time\",\"" + time + "\"}");
            }
        }
    }

    // version, orders, pay history

    private Map<String, Object> checkVersion(Map<String, String> p, String base) {
        checkSign(p, "action", "apkversion");
        auth(p);
        int version;
        try {
            version = Integer.parseInt(p.containsKey("version") ? p.get("version").trim() : "0");
        } catch (NumberFormatException e) {
            version = 0;
        }
        String update = "1";
        if (version < Integer.parseInt(settings.getProperty("version.force_below", "0"))) {
            update = "3";
        } else if (version < Integer.parseInt(settings.getProperty("version.latest", "1"))) {
            update = "2";
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("update", update);
        data.put("url_direct", base + "download/" + settings.getProperty("version.file", ""));
        data.put("url_market", settings.getProperty("version.market", ""));
        data.put("reason", settings.getProperty("version.reason", ""));
        return ok(data);
    }

    private Map<String, Object> order(Map<String, String> p) {
        Dev d = device(p);
        need(p, "openid");
        if (!"wxpay".equals(p.get("type"))) {
            throw fail("400", "不支持的支付方式");
        }
        String amount = need(p, "amount");
        int months = 0;
        for (String t : settings.getProperty("taocan", "").split(";")) {
            String[] f = t.split(",");
            if (f.length == 5 && f[3].equals(amount)) {
                months = Integer.parseInt(f[2]);
            }
        }
        if (months == 0) {
            throw fail("400", "套餐不存在");
        }
        Order o = new Order();
        o.orderNo = LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id();
        o.sn = d.sn;
        o.amount = amount;
        o.months = months;
        orders.put(o.orderNo, o);
        Map<String, String> pay = new HashMap<>();
        pay.put("prepayid", "wx" + hex(14));
        pay.put("noncestr", hex(16));
        pay.put("timestamp", String.valueOf(now() / 1000));
        pay.put("package", "Sign=WXPay");
        Map<String, Object> r = ok(null);
        r.put("order_no", o.orderNo);
        r.put("prepay_id", pay.get("prepayid"));
        r.put("nonceStr", pay.get("noncestr"));
        r.put("timeStamp", pay.get("timestamp"));
        r.put("paySign", DtUtils.getSign(pay, SECRET).toUpperCase());
        r.put("expire_time", settings.getProperty("order.minutes", "30"));
        return r;
    }

    private Map<String, Object> payHistory(Map<String, String> p) {
        Dev d = device(p);
        List<Object> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.paid && o.sn.equals(d.sn)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("order_id", o.orderNo);
                row.put("amount", o.amount);
                row.put("pay_type", "wxpay");
                row.put("time", String.valueOf(o.time / 1000));
                list.add(row);
            }
        }
        return ok(list);
    }

    // wscmd and the device's side

    private static Map<String, String> command(String... kv) {
        Map<String, String> c = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            c.put(kv[i], kv[i + 1]);
        }
        return c;
    }

    /** Online while the device has been heard from within two upload intervals plus a minute. */
    private boolean online(Dev d) {
        long[] seconds = {60, 180, 600, 3600, 86400};
        long interval = seconds[Math.max(0, Math.min(4, Integer.parseInt(d.uploadType) - 1))];
        return d.lastContact > 0 && now() - d.lastContact <= (interval * 2 + 60) * 1000;
    }

    /** The device's last report as the app's GpsPackage JSON, or null before its first report. */
    private String gps(Dev d) {
        if (d.reports.isEmpty()) {
            return null;
        }
        Report r = d.reports.get(d.reports.size() - 1);
        int[] today = stepsByHour(d).get(LocalDate.now(clock));
        int step = 0;
        for (int i = 0; today != null && i < 24; i++) {
            step += today[i];
        }
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("device", d.sn);
        g.put("latitude", r.lat);
        g.put("longitude", r.lng);
        g.put("type", r.type);
        g.put("time", r.time);
        g.put("power", r.power);
        g.put("isCharging", r.charging);
        g.put("onLine", online(d) ? 1 : 0);
        g.put("step", step);
        return gson.toJson(g);
    }

    private void pushGps(Dev d) {
        String g = gps(d);
        if (g != null) {
            tell(d, g);
        }
    }

    /** Pushes to every member of the device whose push socket is open. */
    private void tell(Dev d, String content) {
        for (Member m : d.members) {
            if ("1".equals(m.state)) {
                push.say(m.uid, content);
            }
        }
    }

    /** A report's position in the map's coordinates (GCJ-02), in which the fences are saved. */
    private static LatLng mapPoint(Report r) {
        return new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(r.lat, r.lng)).convert();
    }

    /**
     * The alerts that the shoe's newest report raises: low power once when it falls to the threshold
     * (power.low) or below, full power once when a charging report reaches 100, each again only after
     * the state has changed back; and a fence (switched on) that it left or entered since the last report.
     */
    private void alerts(Dev d, Report prev, Report r) {
        boolean low = r.power <= Integer.parseInt(settings.getProperty("power.low", "20"));
        if (low && !d.lowPower) {
            alert(d, 1, "power", r.power);
        }
        d.lowPower = low;
        boolean full = r.charging > 0 && r.power >= 100;
        if (full && !d.fullPower) {
            alert(d, 2, "power", r.power);
        }
        d.fullPower = full;
        if (prev == null) {
            return;
        }
        LatLng was = mapPoint(prev);
        LatLng at = mapPoint(r);
        for (Fence f : d.fences) {
            LatLng centre = new LatLng(Double.parseDouble(f.latitude), Double.parseDouble(f.longitude));
            int radius = Integer.parseInt(f.radius);
            boolean in = AMapUtils.calculateLineDistance(centre, at) <= radius;
            if ("1".equals(f.eswitch) && in != (AMapUtils.calculateLineDistance(centre, was) <= radius)) {
                alert(d, 3, "msg", deviceName(d) + (in ? "进入了围栏「" : "离开了围栏「") + f.name + "」");
            }
        }
    }

    private void alert(Dev d, int type, String key, Object value) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("push_type", type);
        a.put("device", d.sn);
        a.put(key, value);
        a.put("time", now() / 1000);
        tell(d, gson.toJson(a));
    }

    private Map<String, Object> wscmd(Map<String, String> p) {
        Map<String, String> c = new HashMap<>();
        for (String f : need(p, "cmd").split(";")) {
            int i = f.indexOf(',');
            if (i > 0) {
                c.put(f.substring(0, i), f.substring(i + 1));
            }
        }
        String act = c.containsKey("action") ? c.get("action") : "";
        Account a = byKey(c.get("socket_key"));
        if (act.equals("applogin") || act.equals("push_token")) {
            if (a == null) {
                throw fail("401", "会话不存在");
            }
            return ok(null);
        }
        Dev d = dev(c.get("serial_no"));
        switch (act) {
            case "agps":
                d.commands.add(command("cmd", "locate"));
                pushGps(d);
                return ok(null);
            case "shutdown":
                d.commands.add(command("cmd", "shutdown"));
                return ok(null);
            case "upload_mode":
                d.uploadType = String.valueOf(number(c.containsKey("mode") ? c.get("mode") : "", 1, 5, "mode"));
                d.commands.add(command("cmd", "upload_mode", "mode", d.uploadType));
                return ok(null);
            default:
                break;
        }
        if (a == null) {
            throw fail("401", "会话不存在");
        }
        member(d, a);
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (act) {
            case "getpgs":
                String g = gps(d);
                if (g != null) {
                    push.sayKey(a.socketKey, g);
                }
                return ok(null);
            case "add_efence":
                d.commands.add(command("cmd", "add_efence", "lon", c.get("lon"), "lat", c.get("lat")));
                return ok(null);
            case "get_upload_mode":
                reply.put("push_type", 4);
                reply.put("device", d.sn);
                reply.put("upload_mode", Integer.parseInt(d.uploadType));
                push.sayKey(a.socketKey, gson.toJson(reply));
                return ok(null);
            case "get_push_msg":
                long since;
                try {
                    since = Long.parseLong(c.containsKey("timestamp") ? c.get("timestamp") : "0");
                } catch (NumberFormatException e) {
                    since = 0;
                }
                StringBuilder msg = new StringBuilder();
                for (String[] m : d.messages) {
                    if (Long.parseLong(m[1]) > since) {
                        msg.append(msg.length() > 0 ? ";;" : "").append(m[0]).append(';').append(m[1]);
                    }
                }
                reply.put("push_type", 6);
                reply.put("device", d.sn);
                reply.put("msg", msg.toString());
                reply.put("time", now());
                push.sayKey(a.socketKey, gson.toJson(reply));
                return ok(null);
            default:
                throw fail("405", "未知的命令: " + act);
        }
    }

    /** POST /device.php: the shoe reports (action=report) and fetches its queued commands (action=commands). */
    synchronized Map<String, Object> deviceAction(Map<String, String> p) {
        try {
            String sn = serial(need(p, "serial_no"));
            if ("commands".equals(p.get("action"))) {
                Dev d = dev(sn);
                d.lastContact = now();
                List<Object> list = new ArrayList<>(d.commands);
                d.commands.clear();
                return ok(list);
            }
            if (!"report".equals(p.get("action"))) {
                return error("405", "未知的操作");
            }
            Report r = new Report();
            r.lat = decimal(need(p, "lat"), "lat");
            r.lng = decimal(need(p, "lng"), "lng");
            if (Math.abs(r.lat) > 90 || Math.abs(r.lng) > 180) {
                throw fail("400", "参数错误: lat/lng");
            }
            r.type = number(p.containsKey("type") ? p.get("type") : "1", 0, 2, "type");
            r.power = number(p.containsKey("power") ? p.get("power") : "100", 0, 100, "power");
            r.charging = number(p.containsKey("charging") ? p.get("charging") : "0", 0, 2, "charging");
            r.step = number(p.containsKey("step") ? p.get("step") : "0", 0, Integer.MAX_VALUE, "step");
            r.time = now() / 1000;
            if (p.containsKey("time") && !p.get("time").isEmpty()) {
                long t = (long) decimal(p.get("time"), "time");
                r.time = t > 100000000000L ? t / 1000 : t;
            }
            Dev d = devices.get(sn);
            if (d == null) {
                d = new Dev();
                d.sn = sn;
                devices.put(sn, d);
            }
            d.lastContact = now();
            int at = d.reports.size();
            while (at > 0 && d.reports.get(at - 1).time > r.time) {
                at--;
            }
            if (at == d.reports.size()) {
                alerts(d, at > 0 ? d.reports.get(at - 1) : null, r);
            }
            d.reports.add(at, r);
            String msg = p.get("msg");
            if (msg != null && !msg.trim().isEmpty()) {
                d.messages.add(new String[]{msg.trim().replace(';', '；'), String.valueOf(r.time * 1000)});
            }
            pushGps(d);
            return ok(null);
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    /** POST /admin.php for runs: action=custom_push (account, title, text, image). */
    private Map<String, Object> adminAction(Map<String, String> p) {
        try {
            if ("custom_push".equals(p.get("action"))) {
                return customMessage(need(p, "account"), need(p, "title"), need(p, "text"), p.get("image"))
                        ? ok(null) : error("404", "账号不在线");
            }
            return error("405", "未知的操作");
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        }
    }

    // ---------------------------------------------------------------- fileupload.php

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Stores the multipart part "image" and answers its relative url, served back by GET. */
    private synchronized Map<String, Object> upload(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return error("400", "上传格式错误");
        }
        byte[] delim = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int next = indexOf(body, delim, pos + delim.length);
            int headEnd = indexOf(body, crlf2, pos);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).toLowerCase();
            if (head.contains("name=\"image\"")) {
                int start = headEnd + 4;
                int end = next - 2;
                if (end <= start) {
                    return error("400", "图片为空");
                }
                byte[] image = new byte[end - start];
                System.arraycopy(body, start, image, 0, image.length);
                String url = "upload/" + now() + "_" + id() + (head.contains("image/png") ? ".png" : ".jpg");
                files.put(url, image);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("url", url);
                Map<String, Object> r = ok(data);
                r.put("errmsg", "上传成功");
                return r;
            }
            pos = next;
        }
        return error("400", "缺少图片");
    }

    // ---------------------------------------------------------------- push channel hooks

    /** The WebSocket login frame: the account whose current socket key and token these are, else null. */
    synchronized String wsLogin(String socketKey, String token) {
        Account a = byKey(socketKey);
        return a != null && token != null && token.equals(a.token) ? a.uid : null;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 80;
        int wsPort = 7272;
        String data = "stubs/server";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--http")) {
                httpPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--ws")) {
                wsPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = args[i + 1];
            }
        }
        start(httpPort, wsPort, new File(data));
        System.out.println("Replacement server (stand-in for the app's backend) on 127.0.0.1:");
        System.out.println("  HTTP      http://127.0.0.1:" + httpPort + "/boloyu.php  (uploads /fileupload.php, device /device.php, SMS outbox /sms_outbox.php)");
        System.out.println("  WebSocket ws://127.0.0.1:" + wsPort);
    }
}
