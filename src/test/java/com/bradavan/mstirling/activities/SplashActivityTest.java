package com.bradavan.mstirling.activities;

import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.JobTest;
import com.bradavan.smartshoe.R;

import org.junit.Test;

/** The start from the launcher (the guide on a first run, else login) and J1, auto-login at launch. */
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
}
