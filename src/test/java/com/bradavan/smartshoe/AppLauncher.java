package com.bradavan.smartshoe;

import android.app.Activity;

import com.bradavan.mstirling.activities.SplashActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher under Robolectric (the host) against the server that the host
 * setting names (this machine), and prints each screen it reaches with its visible texts, and each
 * toast. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Host host = new Host();
        host.launch(SplashActivity_.class);
        Activity shown = null;
        String toast = null;
        for (long t = 0; t < Long.getLong("launcher.seconds", 20) * 1000; t += 250) {
            host.run(250);
            Activity top = host.top();
            if (top != null && top != shown) {
                shown = top;
                System.out.println("== " + top.getClass().getSimpleName() + ": " + Host.texts(top));
            }
            String latest = ShadowToast.getTextOfLatestToast();
            if (latest != null && !latest.equals(toast)) {
                toast = latest;
                System.out.println("   toast: " + latest);
            }
        }
    }
}
