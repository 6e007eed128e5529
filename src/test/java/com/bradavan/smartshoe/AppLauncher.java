package com.bradavan.smartshoe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bradavan.mstirling.activities.SplashActivity_;
import com.bradavan.mstirling.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher under Robolectric (the host) against the server that the host
 * setting names (this machine), and prints each screen it reaches with its visible texts, and each
 * toast. Run by the README's start command; not part of the test run. With -Dlauncher.returning=true
 * the phone has run the app before (the first-run guide was seen).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("launcher.returning")) {
            PreferencesUtil.putBoolean(app, "is_first", false);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private Activity shown;

            @Override
            public void onActivityResumed(Activity a) {
                if (a != shown) {
                    shown = a;
                    System.out.println("== " + a.getClass().getSimpleName() + ": " + Host.texts(a));
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        Host host = new Host();
        host.launch(SplashActivity_.class);
        String toast = null;
        for (long t = 0; t < Long.getLong("launcher.seconds", 20) * 1000; t += 250) {
            host.run(250);
            String latest = ShadowToast.getTextOfLatestToast();
            if (latest != null && !latest.equals(toast)) {
                toast = latest;
                System.out.println("   toast: " + latest);
            }
        }
        host.close();
    }
}
