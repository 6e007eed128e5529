package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.StubClient.call;
import static stubserver.StubClient.expect;
import static stubserver.StubClient.post;
import static stubserver.StubClient.signedCall;
import static stubserver.StubClient.smsCode;
import static stubserver.StubClient.token;

/** Accounts, SMS codes, signs and tokens, kick-out, upload, weather, version and feedback. */
@RunWith(RobolectricTestRunner.class) // the app's tests share the in-process server, which lives in Robolectric's class loader
public class AccountsTest {
    private static final String PHONE = "13800000001";
    private Server s;

    @Before
    public void setUp() throws Exception {
        s = Server.shared();
        s.reset();
    }

    private JsonObject login(String password) throws Exception {
        return signedCall(null, "login", "username", PHONE, "password", password);
    }

    @Test
    public void registerLoginResetAndChangePassword() throws Exception {
        expect("200", call(null, "action", "get_register_code", "username", PHONE, "type", "1"));
        String wrong = "000000".equals(smsCode(s, PHONE, "1")) ? "111111" : "000000";
        expect("411", signedCall(null, "bind_account", "username", PHONE, "password", "secret1", "vcode", wrong, "vcode_type", "1"));
        JsonObject reg = StubClient.register(s, PHONE, "secret1");
        assertEquals(PHONE, reg.getAsJsonObject("login_info").get("account").getAsString());
        expect("409", call(null, "action", "get_register_code", "username", PHONE, "type", "1"));

        expect("410", login("wrong1"));
        expect("402", post(StubClient.common(null, "username", PHONE, "password", "secret1", "sign", "x", "action", "login")));
        JsonObject ok = login("secret1");
        assertEquals(2000, ok.getAsJsonObject("data").getAsJsonArray("taocan").get(1).getAsJsonObject().get("user_amount").getAsInt());
        String t = token(ok.getAsJsonObject("data"));
        expect("401", signedCall(token(reg), "get_user_info", "uid", ""));
        expect("200", call(t, "action", "set_user_info", "nickname", "小明爸爸"));
        assertEquals("小明爸爸", signedCall(t, "get_user_info", "uid", "").getAsJsonObject("data").get("nickname").getAsString());

        expect("200", signedCall(t, "change_password", "username", PHONE, "password", "secret2"));
        expect("401", signedCall(t, "get_user_info", "uid", ""));
        expect("200", login("secret2"));

        expect("412", call(null, "action", "get_register_code", "username", "13900000000", "type", "2"));
        call(null, "action", "get_register_code", "username", PHONE, "type", "2");
        expect("200", signedCall(null, "bind_account", "username", PHONE, "password", "secret3",
                "vcode", smsCode(s, PHONE, "2"), "vcode_type", "2"));
        expect("200", login("secret3"));
    }

    @Test
    public void thirdPartyLoginBindsPhone() throws Exception {
        JsonObject phone = StubClient.register(s, PHONE, "secret1");
        String[] qq = {"action", "third_login", "openid", "qq-1", "type", "1", "nickname", "QQ用户"};
        JsonObject third = call(null, qq).getAsJsonObject("data");
        assertEquals("", third.getAsJsonObject("login_info").get("account").getAsString());
        expect("401", call(null, "action", "get_register_code", "username", PHONE, "type", "3"));
        JsonObject c = call(token(third), "action", "get_register_code", "username", PHONE, "type", "3");
        assertEquals(1, c.getAsJsonObject("data").get("has_account").getAsInt());

        // The app puts the token after signing (RegisterActivity), so the sign does not cover it.
        JsonObject bind = post(StubClient.put(StubClient.signed(StubClient.common(null, "username", PHONE, "password", "123456",
                "vcode", smsCode(s, PHONE, "3"), "vcode_type", "3")), "token", token(third), "action", "bind_account"));
        assertEquals(phone.get("uid").getAsString(), bind.getAsJsonObject("data").get("uid").getAsString());
        assertEquals(PHONE, call(null, qq).getAsJsonObject("data").getAsJsonObject("login_info").get("account").getAsString());
    }

    @Test
    public void secondLoginKicksTheOlderSocket() throws Exception {
        StubClient.register(s, PHONE, "secret1");
        StubClient.Ws first = StubClient.ws(s, login("secret1").getAsJsonObject("data"));
        StubClient.Ws other = StubClient.ws(s, login("secret1").getAsJsonObject("data"));
        assertTrue(first.next("kickout", 3000).startsWith("action,kickout;content,"));
        assertTrue(s.customMessage(PHONE, "通知", "明天开家长会", "http://127.0.0.1/upload/a.jpg"));
        assertEquals("[通知]明天开家长会&amp;&amp;&amp;http://127.0.0.1/upload/a.jpg", other.next("[通知]", 3000));
        assertNull(first.next("[通知]", 300));
        s.push().ping();
        assertEquals("{\"type\":\"ping\"}", other.frames.poll(3, TimeUnit.SECONDS));
        first.close();
        other.close();
    }

    @Test
    public void uploadWeatherVersionFeedback() throws Exception {
        String t = token(StubClient.register(s, PHONE, "secret1"));
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image_path", "image_path", RequestBody.create(MediaType.parse("multipart/form-data"), "/sdcard/a.jpg"))
                .addFormDataPart("image", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg)).build();
        String reply = StubClient.HTTP.newCall(new Request.Builder().url("http://127.0.0.1/fileupload.php").post(body).build())
                .execute().body().string();
        String url = new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
        assertArrayEquals(jpeg, StubClient.HTTP.newCall(new Request.Builder().url("http://127.0.0.1/" + url).build()).execute().body().bytes());

        // get_weather and check_version are signed over the common fields only.
        JsonObject w = post(StubClient.put(StubClient.signed(StubClient.common(t)), "latitude", "22.55", "longitude", "114.06", "action", "get_weather"));
        assertEquals("台风", w.getAsJsonObject("data").get("type").getAsString());
        JsonObject v = post(StubClient.put(StubClient.signed(StubClient.common(t, "version", "0")), "apkversion", "1.0", "action", "check_version"));
        assertEquals("2", v.getAsJsonObject("data").get("update").getAsString());
        assertTrue(v.getAsJsonObject("data").get("url_direct").getAsString().startsWith("http://127.0.0.1/download/"));

        expect("200", call(t, "content", "很好用", "action", "advice"));
        assertEquals("很好用", s.feedback().get(0).get("content"));
        expect("405", call(t, "action", "no_such_action"));
    }
}
