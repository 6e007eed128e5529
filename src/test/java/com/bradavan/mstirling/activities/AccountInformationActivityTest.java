/*
 * Robolectric tests that drive the account screens with clicks and typed text, then check toasts,
 * the text shown and the stored User rows and preferences. Each test signs in with its own phone
 * number and password through accountInfo. That helper binds a device on the stub server, opens
 * the first device, and walks from the settings tab's header to the account info screen. open
 * clicks one row of that screen and returns the activity it leads to. Validation tests check only
 * the latest toast after each case, and then check that the screen under test is still on top.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import stubserver.StubClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account info (avatar, nickname, identity, log out), the identity from there, change password. */
public class AccountInformationActivityTest extends JobTest {

    /**
     * The view must be an EditText, or the cast fails with a ClassCastException; an unknown id
     * gives a NullPointerException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs in with a bound device, opens it, and opens account info from the settings tab's header. */
    AccountInformationActivity accountInfo(String phone, String password) throws Exception {
        // The device is bound before openFirstDevice signs in with the same phone and password.
        StubClient.bindDevice(account(phone, password), "0861234567890123");
        HomeActivity home = openFirstDevice(phone, password);
        // The header belongs to the settings tab, so the tab is clicked first and the host runs
        // before the header is clicked.
        home.findViewById(R.id.home_rb_setting).performClick();
        host.run(500);
        home.findViewById(R.id.rl_fragment_setting_head).performClick();
        return host.runUntil(AccountInformationActivity.class, 5000);
    }

    /** Opens a row of account info and answers the screen it leads to. */
    <T extends Activity> T open(Activity info, int row, Class<T> cls) {
        info.findViewById(row).performClick();
        return host.runUntil(cls, 5000);
    }

    @Test
    public void avatarNicknameIdentityAndLogOut() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // An 800×400 picture filled with red 221, green 17, blue 17, saved as me.jpg in the public
        // pictures folder for the photo picker to choose.
        BufferedImage red = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 400; y++) {
                red.setRGB(x, y, 0xdd1111);
            }
        }
        ImageIO.write(red, "jpg", new File(pictures, "me.jpg"));
        AccountInformationActivity info = accountInfo("13800000008", "secret8");

        info.findViewById(R.id.rl_account_information_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        host.run(2000);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // The avatar URL is read from the stored User row for the current uid, not from the
        // screen.
        String image = User.getUserById(App.getInstance().getCurrentUser().uid).image;
        assertTrue(image, image.startsWith("http://127.0.0.1/"));
        try (InputStream in = new URL(image).openStream()) {
            // JPEG is lossy, so the next line checks colour ranges (red above 180, green and blue
            // below 60), not the exact 0xdd1111.
            Color served = new Color(ImageIO.read(in).getRGB(300, 300)); // the server serves the picked picture back
            assertTrue(served.toString(), served.getRed() > 180 && served.getGreen() < 60 && served.getBlue() < 60);
        }

        AccountInformationSettingActivity nickname = open(info, R.id.rl_account_information_nickname,
                AccountInformationSettingActivity.class);
        type(nickname, R.id.account_information_setting_name, "小明妈妈");
        nickname.findViewById(R.id.accout_setting_save_tv).performClick();
        // The same info instance is read after returning, so the saved nickname must already be
        // shown on the existing screen.
        host.runUntil(AccountInformationActivity.class, 5000);
        assertEquals("小明妈妈", text(info, R.id.tv_account_information_nickname));

        StatusActivity status = open(info, R.id.rl_account_information_identity, StatusActivity.class);
        status.findViewById(R.id.bt_select_grandma).performClick();
        status.findViewById(R.id.rl_select_status_conf).performClick();
        host.runUntil(AccountInformationActivity.class, 5000);
        assertEquals("奶奶", text(info, R.id.tv_accout_setting_identity));

        // The uid is taken before log-out so that the stored row can still be looked up
        // afterwards.
        String uid = App.getInstance().getCurrentUser().uid;
        info.findViewById(R.id.tv_accout_setting_exit).performClick();
        LoginActivity_ login = host.runUntil(LoginActivity_.class, 5000);
        // Log-out must clear both the saved password and the stored token, yet leave the phone
        // number filled in on the login screen.
        assertEquals("", PreferencesUtil.getString(app, "password", ""));
        assertEquals("", User.getUserById(uid).token);
        assertEquals("13800000008", text(login, R.id.et_login_phone_number));
    }

    @Test
    public void changePasswordThenLogInAgain() throws Exception {
        AccountInformationSettingActivity change = open(accountInfo("13800000009", "secret9"),
                R.id.rl_account_information_password, AccountInformationSettingActivity.class);
        type(change, R.id.account_information_setting_old, "secret9");
        type(change, R.id.account_information_setting_new, "newpass9");
        type(change, R.id.account_information_setting_confirm, "newpass9");
        change.findViewById(R.id.accout_setting_save_tv).performClick();
        LoginActivity_ login = host.runUntil(LoginActivity_.class, 5000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Only the password is typed; the phone field is left as the app fills it, which the
        // log-out test checks.
        type(login, R.id.et_login_password, "newpass9");
        login.findViewById(R.id.ll_login).performClick();
        host.runUntil(EquipmentListActivity.class, 15000);
    }

    @Test
    public void nicknameAndPasswordChecks() throws Exception {
        AccountInformationActivity info = accountInfo("13800000010", "secret10");
        AccountInformationSettingActivity nickname = open(info, R.id.rl_account_information_nickname,
                AccountInformationSettingActivity.class);
        // The cases are empty, one character and sixteen characters; the last is one character
        // over the limit of 15.
        String[][] names = {{"", "昵称不能为空"}, {"小", "名称长度应为2到15个字"}, {"一二三四五六七八九十一二三四五六", "名称长度应为2到15个字"}};
        for (String[] c : names) {
            type(nickname, R.id.account_information_setting_name, c[0]);
            nickname.findViewById(R.id.accout_setting_save_tv).performClick();
            // Each case runs the host briefly so that its toast is the latest one when it is read;
            // the typed name is the failure message.
            host.run(100);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        nickname.findViewById(R.id.accout_setting_back_iv).performClick();
        host.runUntil(AccountInformationActivity.class, 5000);

        AccountInformationSettingActivity change = open(info, R.id.rl_account_information_password,
                AccountInformationSettingActivity.class);
        // In order: a wrong current password, an empty new one, five characters (one under six), a
        // confirmation that differs, and a new password equal to the current one.
        String[][] cases = {
                {"secret11", "newpass1", "newpass1", "当前密码错误"},
                {"secret10", "", "", "密码不能为空"},
                {"secret10", "12345", "12345", "密码长度不能少于6位"},
                {"secret10", "newpass1", "newpass2", "两次输入的新密码不一致"},
                {"secret10", "secret10", "secret10", "新密码不能与当前密码相同"},
        };
        for (String[] c : cases) {
            type(change, R.id.account_information_setting_old, c[0]);
            type(change, R.id.account_information_setting_new, c[1]);
            type(change, R.id.account_information_setting_confirm, c[2]);
            change.findViewById(R.id.accout_setting_save_tv).performClick();
            host.run(100);
            assertEquals(c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case may save, so the change screen must still be on top after all five.
        assertEquals(change, host.top());
    }

    @Test
    public void identityChecks() throws Exception {
        StatusActivity status = open(accountInfo("13800000011", "secret11"), R.id.rl_account_information_identity,
                StatusActivity.class);
        // A single space must count as empty; the second case has 21 characters, one over the
        // limit of 20.
        String[][] cases = {{" ", "身份不能为空"}, {"一二三四五六七八九十一二三四五六七八九十一", "身份不能超过20个字"}};
        for (String[] c : cases) {
            type(status, R.id.ed_select_status, c[0]);
            status.findViewById(R.id.rl_select_status_conf).performClick();
            host.run(100);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(status, host.top());
    }

    @Test
    public void takePhotoOnlyWithTheCameraAllowed() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "me.jpg"));
        AccountInformationActivity info = accountInfo("13800000012", "secret12");
        // Camera permission is denied for the app, and the request the click raises is then
        // answered with a denial.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        info.findViewById(R.id.rl_account_information_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        host.denyRequestedPermissions();
        host.run(2000);
        // Only the absence of the success toast is checked, because some other toast may be the
        // latest.
        assertNotEquals("头像上传成功", ShadowToast.getTextOfLatestToast()); // no camera, no picture taken

        // The same steps without host.denyRequestedPermissions must end in a successful upload.
        info.findViewById(R.id.rl_account_information_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        host.run(2000);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
    }
}
