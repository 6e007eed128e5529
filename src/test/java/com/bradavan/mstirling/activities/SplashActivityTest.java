package com.bradavan.mstirling.activities;

import android.Manifest;

import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher (the guide on a first run, else login) and the auto-login at launch. */
public class SplashActivityTest extends JobTest {

    @Test
    public void firstRunShowsTheGuideThenLogin() {
        host.launch(SplashActivity_.class);
        host.runUntil(GuideActivity.class, 5000).findViewById(R.id.tv_guide_start).performClick();
        host.runUntil(LoginActivity_.class, 5000);
    }

    @Test
    public void savedCredentialsOpenTheDeviceList() throws Exception {
        account("13800000001", "secret1");
        signIn("13800000001", "secret1");
    }

    @Test
    public void refusedCredentialsOpenLogin() throws Exception {
        account("13800000001", "secret1");
        PreferencesUtil.putBoolean(app, "is_first", false);
        PreferencesUtil.putString(app, "username", "13800000001");
        PreferencesUtil.putString(app, "password", "wrong1");
        host.launch(SplashActivity_.class);
        host.runUntil(LoginActivity_.class, 15000);
    }

    /** Storage allowed at the prompt: the saved credentials log in once, one device list opens. */
    @Test
    public void storageAllowedAtThePromptLogsInOnce() throws Exception {
        account("13800000001", "secret1");
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("13800000001", "secret1");
        host.run(3000);
        assertEquals(1, host.count(EquipmentListActivity.class));
    }
}
