/*
 * Reads the installed app's own versionCode through the package manager of the App singleton.
 */
package com.bradavan.mstirling.utils;

import android.content.pm.PackageManager;

import com.bradavan.smartshoe.App;

public class VersionUtil {

    /**
     * The app's versionCode, 0 if the package cannot be read.
     */
    public static int getVersionCode() {
        App app = App.getInstance();
        try {
            // The app asks for its own package name, so the catch only runs if that lookup fails.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
