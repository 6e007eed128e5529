package com.bradavan.smartshoe;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.Rechange;
import com.bradavan.mstirling.utils.WifiUtils;

/**
 * The application: the instance the code reaches statically, the main-thread handler that
 * workers post their results to, and the signed-in user with the renewal packages of the last
 * login. It sets up the ActiveAndroid database that db.User is stored in.
 */
public class App extends Application {

    private static App instance;
    private static Handler handler;

    private User currentUser;
    private Rechange[] rechangePackages;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        ActiveAndroid.initialize(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * The user set at login; before that, the stored current user or an empty default
     * (db.User.getCurrentUser), never null.
     */
    public User getCurrentUser() {
        if (currentUser != null) {
            return currentUser;
        }
        return User.getCurrentUser();
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    /** The renewal packages (taocan) of the last login; null before a login. */
    public Rechange[] getRechangePackages() {
        return rechangePackages;
    }

    public void setRechangePackages(Rechange[] packages) {
        rechangePackages = packages;
    }

    public String getMac() {
        return WifiUtils.getMacAddress();
    }
}
