/*
 * Robolectric tests of the password reset screen, reached from the splash and login screens
 * through the "no password" link. Form filling and submission go through
 * RegisterActivityTest.submit, so the same steps serve both screens. A successful reset is
 * followed by a real login with the new password. Failed resets must each show their own toast and
 * leave the screen on top.
 */
package com.bradavan.mstirling.activities;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password by SMS code. */
public class ForgotPasswordActivityTest extends JobTest {

    ForgotPasswordActivity forgotScreen() {
        // With is_first stored as false, the splash is expected to lead to LoginActivity_ within
        // 15000 ms.
        PreferencesUtil.putBoolean(app, "is_first", false);
        host.launch(SplashActivity_.class);
        host.runUntil(LoginActivity_.class, 15000).findViewById(R.id.tv_no_password).performClick();
        return host.runUntil(ForgotPasswordActivity.class, 5000);
    }

    /**
     * A null code is passed where the reset has to get past the code check, as in the successful
     * reset. An empty string tests the empty-field message, and "000000" tests a wrong code.
     */
    void submit(Activity a, String phone, String code, String password, String again) {
        RegisterActivityTest.submit(host, server, a, phone, code, password, again);
    }

    @Test
    public void resetAForgottenPasswordThenLogIn() throws Exception {
        // The account starts with the old password secret6, so a later login can only succeed with
        // newpass6 if the server stored the reset.
        account("13800000006", "secret6");
        submit(forgotScreen(), "13800000006", null, "newpass6", "newpass6");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        LoginActivity_ login = host.runUntil(LoginActivity_.class, 5000);
        // The login screen comes back with the new password filled in, and tapping login must
        // reach the device list within 15000 ms.
        assertEquals("newpass6", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        login.findViewById(R.id.ll_login).performClick();
        host.runUntil(EquipmentListActivity.class, 15000);
    }

    @Test
    public void resetChecks() throws Exception {
        account("13800000006", "secret6");
        ForgotPasswordActivity forgot = forgotScreen();
        // Asking for a code with an empty phone field has to be refused before any request, with
        // the empty-phone toast.
        forgot.findViewById(R.id.tv_forgotpassword_get_code).performClick();
        host.run(100);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Each row holds phone, code, password, repeated password and expected toast. In order:
        // empty code, empty passwords, 5 characters (under the 6 minimum), mismatch, wrong code.
        String[][] cases = {
                {"13800000006", "", "newpass6", "newpass6", "手机号、验证码和密码不能为空"},
                {"13800000006", null, "", "", "手机号、验证码和密码不能为空"},
                {"13800000006", null, "12345", "12345", "密码长度不能少于6位"},
                {"13800000006", null, "newpass6", "newpass7", "两次输入的新密码不一致"},
                {"13800000006", "000000", "newpass6", "newpass6", "验证码错误或已过期"},
        };
        for (String[] c : cases) {
            submit(forgot, c[0], c[1], c[2], c[3]);
            host.run(500);
            // The passwords are put in the assertion message so a failure shows which row broke.
            assertEquals(c[2] + "/" + c[3], c[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the failing submissions may leave the reset screen.
        assertEquals(forgot, host.top());
    }

    /** "Get code" tapped twice before the first reply: one countdown, after which the button is back. */
    @Test
    public void twoCodeTapsCountDownOnce() throws Exception {
        account("13800000006", "secret6");
        ForgotPasswordActivity forgot = forgotScreen();
        ((EditText) forgot.findViewById(R.id.et_forgotpassword_phone_number)).setText("13800000006");
        TextView get = forgot.findViewById(R.id.tv_forgotpassword_get_code);
        // Both taps land before the first reply is handled.
        get.performClick();
        get.performClick();
        host.run(1000);
        // The main looper's clock is moved 65 s forward, enough for the single expected countdown
        // to end. The button must then be enabled again and show its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue(get.isEnabled());
        assertEquals(forgot.getString(R.string.get_verification_code_), get.getText().toString());
    }
}
