/*
 * Covers creating an account by SMS code, binding a phone number to a QQ sign-in, and the identity
 * screen that follows both. Screens are reached from the splash launcher with first run off. The
 * static submit fills the form, asks for a code, reads it from the stub server's SMS record when
 * none is given, and confirms. Two tests finish by closing the host and signing in on a new one
 * with the phone and password just set. The QQ openid property is cleared in a finally block.
 */
package com.bradavan.mstirling.activities;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.Host;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;
import stubserver.StubClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register by SMS code, bind a phone number to a QQ account, set own identity after them. */
public class RegisterActivityTest extends JobTest {

    /**
     * Casts to EditText, so the id must name an EditText or the test fails with a
     * ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    RegisterActivity registerScreen() {
        PreferencesUtil.putBoolean(app, "is_first", false);
        host.launch(SplashActivity_.class);
        // The register screen is opened from the login screen's tv_regis_password link.
        host.runUntil(LoginActivity_.class, 15000).findViewById(R.id.tv_regis_password).performClick();
        return host.runUntil(RegisterActivity.class, 5000);
    }

    /** Fills the SMS code form (the code from the SMS outbox unless given) and submits it. */
    static void submit(Host host, Server server, Activity a, String phone, String code, String password, String again) {
        type(a, R.id.et_forgotpassword_phone_number, phone);
        // The code is requested before it is read, so the server has an SMS for this phone; the
        // 1000 run gives that request time before smsCode looks it up.
        a.findViewById(R.id.tv_forgotpassword_get_code).performClick();
        host.run(1000);
        // A null code means the real one from the server; an explicit value such as "000000" or an
        // empty one tests a wrong or missing code.
        type(a, R.id.et_forgotpassword_verification_code, code != null ? code : StubClient.smsCode(server, phone, null));
        type(a, R.id.et_forgotpassword_password, password);
        type(a, R.id.et_forgotpassword_again_password, again);
        a.findViewById(R.id.rl_forgotpassword_conf).performClick();
        host.run(500);
    }

    void submit(Activity a, String phone, String code, String password, String again) {
        // The static form takes host and server as arguments; this shortcut passes the test's own.
        submit(host, server, a, phone, code, password, again);
    }

    /** After register or bind the screen asks how the user is called, with no presets: the user types it. */
    void chooseIdentity(String identity) {
        SelectStatusActivity select = host.runUntil(SelectStatusActivity.class, 15000);
        // All six preset buttons must be GONE, so the identity can only come from the typed field.
        for (int preset : new int[]{R.id.bt_select_dad, R.id.bt_select_mother, R.id.bt_select_granddad,
                R.id.bt_select_grandma, R.id.bt_select_grandpa, R.id.bt_select_grandmother}) {
            assertEquals(View.GONE, select.findViewById(preset).getVisibility());
        }
        type(select, R.id.ed_select_status, identity);
        select.findViewById(R.id.rl_select_status_conf).performClick();
        host.run(500);
    }

    @Test
    public void registerBySmsCodeThenChooseIdentity() throws Exception {
        // A null code makes submit use the code the server sent to this phone.
        submit(registerScreen(), "13800000003", null, "secret3", "secret3");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        chooseIdentity("妈妈");
        host.runUntil(ScanningActivity.class, 15000);
        assertEquals("secret3", PreferencesUtil.getString(app, "password", ""));
        // the new account signs in at the next start
        host.close();
        // signIn then runs on a new Host after the old one is closed, so the account must be
        // usable beyond the session that made it.
        host = new Host();
        signIn("13800000003", "secret3");
    }

    /** The user agreement opens from the register screen with its page. */
    @Test
    public void agreementPage() throws Exception {
        registerScreen().findViewById(R.id.tv_forgotpassword_regis).performClick();
        WebView web = host.runUntil(AgreementActivity.class, 3000).findViewById(R.id.web_agreement);
        // The agreement is a bundled asset page; page(web) reads its markup so the heading can be
        // checked.
        assertEquals("file:///android_asset/html/clause.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(page(web).contains("<h2>用户协议</h2>"));
    }

    @Test
    public void registerChecks() throws Exception {
        RegisterActivity register = registerScreen();
        // Clicking get code with the phone still empty must give the empty-phone toast.
        register.findViewById(R.id.tv_forgotpassword_get_code).performClick();
        host.run(100);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Each row is phone, code (null for the real SMS code), password, repeat and expected
        // toast. The rows are an empty code, empty passwords, a five-character password, a
        // mismatched repeat and a wrong code.
        String[][] cases = {
                {"13800000003", "", "secret3", "secret3", "手机号、验证码和密码不能为空"},
                {"13800000003", null, "", "", "手机号、验证码和密码不能为空"},
                {"13800000003", null, "12345", "12345", "密码长度不能少于6位"},
                {"13800000003", null, "secret3", "secret4", "两次输入的密码不一致"},
                {"13800000003", "000000", "secret3", "secret3", "验证码错误或已过期"},
        };
        for (String[] c : cases) {
            submit(register, c[0], c[1], c[2], c[3]);
            host.run(500);
            // The message joins only phone and password, so rows 1 and 5 share one message; the
            // expected toast tells them apart.
            assertEquals(c[0] + "/" + c[2], c[4], ShadowToast.getTextOfLatestToast());
        }
        // No rejected submit may leave the register screen.
        assertEquals(register, host.top());
    }

    @Test
    public void identityChecks() {
        submit(registerScreen(), "13800000007", null, "secret7", "secret7");
        SelectStatusActivity select = host.runUntil(SelectStatusActivity.class, 15000);
        // A lone space must be refused as empty. The second value has twenty-one characters, one
        // over the twenty the message names.
        String[][] cases = {{" ", "身份不能为空"}, {"一二三四五六七八九十一二三四五六七八九十一", "身份不能超过20个字"}};
        for (String[] c : cases) {
            type(select, R.id.ed_select_status, c[0]);
            select.findViewById(R.id.rl_select_status_conf).performClick();
            host.run(100);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(select, host.top());
    }

    @Test
    public void bindAPhoneNumberToAQqAccount() {
        // The QQ openid lets the QQ sign-in succeed; the finally block clears it even when an
        // assertion fails.
        System.setProperty("sharesdk.QQ.openid", "qq-openid-2");
        try {
            PreferencesUtil.putBoolean(app, "is_first", false);
            host.launch(SplashActivity_.class);
            host.runUntil(LoginActivity_.class, 15000).findViewById(R.id.iv_login_qq).performClick();
            RegisterActivity bind = host.runUntil(RegisterActivity.class, 15000);
            // The back arrow is GONE on this screen, the one reached from the QQ sign-in.
            assertEquals(View.GONE, bind.findViewById(R.id.iv_forgotpassword_back).getVisibility());
            submit(bind, "13800000005", null, "secret5", "secret5");
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
            chooseIdentity("爸爸");
            // log out from the device list: the QQ account now signs in straight to it
            host.runUntil(EquipmentListActivity.class, 15000).findViewById(R.id.tv_equippment_exit).performClick();
            // After logging out, the same openid must reach the device list directly, which shows
            // the binding was stored.
            host.runUntil(LoginActivity_.class, 5000).findViewById(R.id.iv_login_qq).performClick();
            host.runUntil(EquipmentListActivity.class, 15000);
        } finally {
            System.clearProperty("sharesdk.QQ.openid");
        }
        // the phone number and password now open the same account
        host.close();
        // As in the register test, the phone and password are then checked on a fresh Host.
        host = new Host();
        signIn("13800000005", "secret5");
    }
}
