package com.bradavan.smartshoe;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.bradavan.mstirling.activities.EquipmentListActivity;
import com.bradavan.mstirling.activities.HomeActivity;
import com.bradavan.mstirling.activities.SplashActivity_;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import stubserver.Server;
import stubserver.StubClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the replacement server in-process on 127.0.0.1 with a fresh state, the
 * permissions the user grants, and the host that runs the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected Server server;
    protected Host host;
    protected Application app;

    @Before
    public void startServerAndHost() throws Exception {
        server = Server.shared();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = new Host();
        // as on Android, the system's connectivity state is a sticky broadcast: the daemon's receiver gets it and connects
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void closeHost() {
        host.close();
    }

    /** An account registered with the server by SMS code; answers the login data (uid, token, login_info). */
    protected JsonObject account(String phone, String password) throws Exception {
        return StubClient.register(server, phone, password);
    }

    /** Saved credentials and not the first run: the launcher logs in by itself and opens the device list. */
    protected EquipmentListActivity signIn(String phone, String password) {
        PreferencesUtil.putBoolean(app, "is_first", false);
        PreferencesUtil.putString(app, "username", phone);
        PreferencesUtil.putString(app, "password", password);
        host.launch(SplashActivity_.class);
        return host.runUntil(EquipmentListActivity.class, 15000);
    }

    /** Signs in and taps the first row of the device list once it has loaded: the device's HomeActivity. */
    protected HomeActivity openFirstDevice(String phone, String password) {
        EquipmentListActivity list = signIn(phone, password);
        ListView rows = list.findViewById(R.id.list_equipment_yes);
        for (int i = 0; i < 300 && (rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
            host.run(100);
        }
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_equipment_rl).performClick();
        return host.runUntil(HomeActivity.class, 5000);
    }

    /** The bundled page that the web view loaded last, read from the app's assets as the web view reads it. */
    protected static String page(WebView web) throws IOException {
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = web.getContext().getAssets().open(url.replace("file:///android_asset/", ""))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
