/*
 * Drives the login screen end to end. Each test reaches it through the splash launcher, fills the
 * phone and password fields, clicks the login row, then waits for the next screen or reads the
 * latest toast. Accounts come from account(...) before launch. QQ or WeChat sign-in is steered by
 * system properties under the sharesdk prefix, which the @After method clears so a platform
 * identity set in one test does not reach the next.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.Host;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and password, and with QQ or WeChat. */
public class LoginActivityTest extends JobTest {

    /**
     * Runs after every test, failing ones too, and clears all six keys (two platforms times
     * openid, nickname and icon) whether or not the test set them.
     */
    @After
    public void forgetPlatformAccounts() {
        for (String p : new String[]{"QQ", "Wechat"}) {
            for (String k : new String[]{"openid", "nickname", "icon"}) {
                // Keys take the form sharesdk.<platform>.<field>, for example
                // sharesdk.Wechat.openid, the name the WeChat test sets.
                System.clearProperty("sharesdk." + p + "." + k);
            }
        }
    }

    /** The launcher opens the login screen when no credentials are saved. */
    LoginActivity_ loginScreen() {
        // Setting is_first to false skips the guide, so the splash goes to login. 15000 is only
        // the longest time runUntil waits for it.
        PreferencesUtil.putBoolean(app, "is_first", false);
        host.launch(SplashActivity_.class);
        return host.runUntil(LoginActivity_.class, 15000);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits for no particular screen: host.run(200) only gives the click time to act, and callers
     * wait or assert afterwards.
     */
    void logIn(Activity login, String phone, String password) {
        type(login, R.id.et_login_phone_number, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.ll_login).performClick();
        host.run(200);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // The account exists before launch so the server can accept it; the saved password
        // afterwards shows the login stored it.
        account("13800000002", "secret2");
        logIn(loginScreen(), "13800000002", "secret2");
        host.runUntil(EquipmentListActivity.class, 15000);
        assertEquals("secret2", PreferencesUtil.getString(app, "password", ""));
    }

    /** First run: the guide leads to login before storage is granted; the login goes on once it is. */
    @Test
    public void firstLoginGoesOnOnceStorageIsGranted() throws Exception {
        // Both storage permissions are denied first so the login has to ask for them. The test
        // then grants them and delivers the result by hand through onRequestPermissionsResult.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        account("13800000002", "secret2");
        host.launch(SplashActivity_.class);
        host.runUntil(GuideActivity.class, 5000).findViewById(R.id.tv_guide_start).performClick();
        LoginActivity_ login = host.runUntil(LoginActivity_.class, 5000);
        logIn(login, "13800000002", "secret2");
        host.run(1000);
        // A non-null last requested permission shows the login stopped to ask instead of going on.
        assertTrue(shadowOf(login).getLastRequestedPermission() != null);
        shadowOf(app).grantPermissions(storage);
        // The request code is read back from the recorded request, so the result matches the
        // request the activity made.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        host.runUntil(EquipmentListActivity.class, 5000);
    }

    @Test
    public void loginChecks() throws Exception {
        account("13800000002", "secret2");
        LoginActivity_ login = loginScreen();
        // Each row is phone, password and expected toast. The rows are an empty phone, an empty
        // password, five characters, twenty-one characters (both give the same length message) and
        // a wrong password.
        String[][] cases = {
                {"", "secret2", "账号或密码不能为空"},
                {"13800000002", "", "密码不能为空"},
                {"13800000002", "12345", "密码长度不能少于6位"},
                {"13800000002", "123456789012345678901", "密码长度不能少于6位"},
                {"13800000002", "secret9", "用户名或密码错误"},
        };
        for (String[] c : cases) {
            logIn(login, c[0], c[1]);
            host.run(500);
            // The message joins phone and password so a failing row can be told apart.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // All five rows must leave this same login instance on top; no rejected attempt may
        // navigate away.
        assertTrue(host.top() == login);
    }

    /** A new WeChat account signs in and is asked to bind a phone number (the binding, with QQ, in RegisterActivityTest). */
    @Test
    public void logInWithWeChatOpensTheBindScreen() {
        // With a WeChat openid set, the authorization toast reports success, while the next test,
        // with none set, gets the failure toast.
        System.setProperty("sharesdk.Wechat.openid", "wx-openid-1");
        System.setProperty("sharesdk.Wechat.nickname", "小明爸爸");
        LoginActivity_ login = loginScreen();
        login.findViewById(R.id.iv_login_wx).performClick();
        host.run(100);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        RegisterActivity bind = host.runUntil(RegisterActivity.class, 15000);
        // The bind title among the screen's texts shows RegisterActivity opened to bind, not to
        // register.
        assertTrue(Host.texts(bind).contains("绑定账号"));
    }

    @Test
    public void weChatWithoutAnAccountShowsItsError() {
        // No WeChat property is set here, and the @After cleanup leaves none from earlier tests,
        // so authorization fails and the screen stays.
        LoginActivity_ login = loginScreen();
        login.findViewById(R.id.iv_login_wx).performClick();
        host.run(500);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == login);
    }
}
