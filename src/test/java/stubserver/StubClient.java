package stubserver;

import com.bradavan.dtlite.DtUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Test helper: talks to the replacement server as the app does (form posts, signs, the push socket). */
public class StubClient {
    static final OkHttpClient HTTP = new OkHttpClient();

    /** The app's common fields (ParamsHelper.addCommonParams); token is left out when null. */
    static Map<String, String> common(String token, String... kv) {
        Map<String, String> m = put(new HashMap<String, String>(), "productId", "YOUR_PRODUCT_ID", "version", "1",
                "rtime", String.valueOf(System.currentTimeMillis()), "platform", "1");
        if (token != null) {
            m.put("token", token);
        }
        return put(m, kv);
    }

    /** Signs the map as it stands, as ParamsHelper.getSign does; keys put afterwards are not covered. */
    static Map<String, String> signed(Map<String, String> m) {
        m.put("sign", DtUtils.getSign(m, "YOUR_SIGN_SECRET"));
        return m;
    }

    static Map<String, String> put(Map<String, String> m, String... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static JsonObject post(Map<String, String> form) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            b.add(e.getKey(), e.getValue());
        }
        Request r = new Request.Builder().url("http://127.0.0.1/boloyu.php").post(b.build()).build();
        return new JsonParser().parse(HTTP.newCall(r).execute().body().string()).getAsJsonObject();
    }

    /** An unsigned request: the common fields plus kv (which names the action). */
    public static JsonObject call(String token, String... kv) throws Exception {
        return post(common(token, kv));
    }

    /** A signed request: the sign covers the common fields and kv, "action" is put after signing. */
    public static JsonObject signedCall(String token, String action, String... kv) throws Exception {
        return post(put(signed(common(token, kv)), "action", action));
    }

    /** Billing never pays: only tests mark an order paid, here. */
    public static void markPaid(Server s, String orderNo) {
        synchronized (s) {
            Server.Order o = s.orders.get(orderNo);
            o.paid = true;
            o.time = System.currentTimeMillis();
        }
    }

    /** The newest code that the SMS gateway sent to the phone, of the given type (null: any). */
    public static String smsCode(Server s, String phone, String type) {
        List<Map<String, String>> out = s.smsOutbox();
        for (int i = out.size() - 1; i >= 0; i--) {
            if (out.get(i).get("phone").equals(phone) && (type == null || out.get(i).get("type").equals(type))) {
                return out.get(i).get("code");
            }
        }
        return null;
    }

    /** Registers a phone account by SMS code and answers the login data (uid, token, login_info). */
    public static JsonObject register(Server s, String phone, String password) throws Exception {
        call(null, "action", "get_register_code", "username", phone, "type", "1");
        return signedCall(null, "bind_account", "username", phone, "password", password,
                "vcode", smsCode(s, phone, "1"), "vcode_type", "1").getAsJsonObject("data");
    }

    /** The shoe reports once (the server learns of it) and the account binds it; answers the reply. */
    public static JsonObject bindDevice(JsonObject login, String serial) throws Exception {
        new Device("http://127.0.0.1", serial).report(22.54, 114.05, 1, 80, 0, 0, null, 0);
        return bind(token(login), serial);
    }

    /** Binds the shoe to the account, as the bind screen sends it without a phone position. */
    public static JsonObject bind(String token, String serial) throws Exception {
        return call(token, "action", "bind", "serial_no", serial, "lat", "0.0", "lng", "0.0");
    }

    public static String token(JsonObject login) {
        return login.get("token").getAsString();
    }
}
