package com.bradavan.smartshoe;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.java_websocket.client.WebSocketClient;

import com.bradavan.mstirling.retrofit.DeviceDaemonService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as Android would do it: starts the activities
 * and services the app asks for, delivers activity results, destroys finished screens, and runs the
 * main looper with the clock moving along with real time (network replies arrive from other threads).
 */
public class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Activity, Activity> parents = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<String, Service> services = new HashMap<>();
    private final List<Activity> stopped = new ArrayList<>();
    private final Set<Object> answered = new HashSet<>();

    public Host() {
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Starts an activity as the launcher does. */
    public <T extends Activity> T launch(Class<T> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, cls.getName());
        return cls.cast(start(intent, null, -1));
    }

    /** Runs the app for the given time of the app's clock, with real time passing alongside. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step(50);
        }
        step(0);
    }

    /** Runs until the top screen is of the given class (at most the given time); returns it. */
    public <T extends Activity> T runUntil(Class<T> cls, long millis) {
        for (long t = 0; t <= millis; t += 50) {
            Activity top = top();
            if (cls.isInstance(top)) {
                step(0);
                return cls.cast(top);
            }
            step(50);
        }
        throw new AssertionError("screen " + cls.getSimpleName() + " not reached; top is " + (top() == null ? "none" : top().getClass().getSimpleName()));
    }

    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** The live screens of the given class. */
    public int count(Class<? extends Activity> cls) {
        int n = 0;
        for (ActivityController<? extends Activity> c : screens) {
            if (cls.isInstance(c.get()) && !c.get().isFinishing()) {
                n++;
            }
        }
        return n;
    }

    /** The user leaves the app by the home button and comes back: the top screen is stopped, then started again. */
    public void homeAndBack() {
        ActivityController<? extends Activity> c = controller(top());
        c.pause().stop();
        step(50);
        c.restart().resume();
        step(0);
    }

    /** The top screen is recreated, as Android does on a configuration change such as rotation; returns the new one. */
    public Activity recreate() {
        ActivityController<? extends Activity> c = controller(top());
        Activity old = c.get();
        c.recreate();
        parents.put(c.get(), parents.remove(old));
        requestCodes.put(c.get(), requestCodes.remove(old));
        step(0);
        return c.get();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError("no screen");
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        return (T) services.get(cls.getName());
    }

    /** Ends the run as Android ends the process: screens and services destroyed, the daemon's statics as new. */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = screens.get(i);
            if (!stopped.contains(c.get())) {
                c.pause().stop();
            }
            c.destroy();
        }
        screens.clear();
        ReflectionHelpers.setStaticField(DeviceDaemonService.class, "isKickout", true);
        WebSocketClient client = ReflectionHelpers.getStaticField(DeviceDaemonService.class, "client");
        if (client != null && client.isOpen()) {
            try {
                client.closeBlocking();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (client != null) {
            client.close(); // not connected (yet): no close handshake to wait for
        }
        for (Service s : services.values()) {
            s.onDestroy();
        }
        services.clear();
        run(300);
        for (String f : new String[]{"instance", "client", "mKickoutCb", "mShareLocationCb", "mRemoveCb", "mWebThread"}) {
            ReflectionHelpers.setStaticField(DeviceDaemonService.class, f, null);
        }
        for (String f : new String[]{"isKickout", "switch_user", "isWebSocket_close"}) {
            ReflectionHelpers.setStaticField(DeviceDaemonService.class, f, false);
        }
        for (String f : new String[]{"mstrKey", "mstrToken", "mWxOpenId"}) {
            ReflectionHelpers.setStaticField(DeviceDaemonService.class, f, "");
        }
        ReflectionHelpers.setStaticField(DeviceDaemonService.class, "isFirst", true);
        ReflectionHelpers.setStaticField(DeviceDaemonService.class, "reconnect_times", 0);
        ReflectionHelpers.setStaticField(DeviceDaemonService.class, "last_heartbeat_time", 0L);
        for (String f : new String[]{"agpsMap", "efencePushs", "devices", "lowpower_notifies"}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(DeviceDaemonService.class, f)).clear();
        }
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void step(long millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        allowRequestedPermissions();
        startRequested();
        finishFinished();
    }

    /** The user allows what the top screen asks for in the system's permission dialog. */
    private void allowRequestedPermissions() {
        answerRequestedPermissions(true);
    }

    /** The user denies what the top screen has just asked for in the system's permission dialog. */
    public void denyRequestedPermissions() {
        answerRequestedPermissions(false);
    }

    private void answerRequestedPermissions(boolean allow) {
        Activity top = top();
        ShadowActivity.PermissionsRequest r = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (r != null && answered.add(r)) {
            int[] results = new int[r.requestedPermissions.length];
            if (allow) {
                shadowOf(app).grantPermissions(r.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            top.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        }
    }

    private void startRequested() {
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            startService(s);
        }
        Activity top = top();
        Object starts = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        for (ShadowActivity.IntentForResult r; (r = ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivityForResult")) != null; ) {
            shadowOf(app).getNextStartedActivity(); // Robolectric lists each start twice, with and without its request code
            start(r.intent, top, r.requestCode);
        }
    }

    private Activity start(Intent intent, Activity parent, int requestCode) {
        Class<?> cls = classOf(intent);
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            return null;
        }
        Activity under = top();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
        screens.add(c);
        c.setup();
        if (under != null && under != c.get() && !under.isFinishing()) {
            for (ActivityController<? extends Activity> s : screens) {
                if (s.get() == under) {
                    s.pause().stop();
                    stopped.add(under);
                }
            }
        }
        parents.put(c.get(), parent);
        requestCodes.put(c.get(), requestCode);
        return c.get();
    }

    private void startService(Intent intent) {
        Class<?> cls = classOf(intent);
        if (cls == null || !Service.class.isAssignableFrom(cls)) {
            return;
        }
        if (services.containsKey(cls.getName())) {
            return; // Robolectric lists binds among the starts: a running service is left as it is
        }
        ServiceController<? extends Service> c = Robolectric.buildService(cls.asSubclass(Service.class), intent);
        services.put(cls.getName(), c.get());
        c.create().startCommand(0, 1);
    }

    private void finishFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
            Activity a = c.get();
            if (!a.isFinishing()) {
                continue;
            }
            screens.remove(c);
            if (stopped.remove(a)) {
                c.destroy();
            } else {
                c.pause().stop().destroy();
            }
            Activity parent = parents.remove(a);
            int code = requestCodes.remove(a);
            boolean result = parent != null && code >= 0 && !parent.isFinishing();
            Activity top = top();
            if (top != null && stopped.remove(top)) {
                for (ActivityController<? extends Activity> s : screens) {
                    if (s.get() == top) {
                        // as Android does: the result arrives between the caller's onStart and onResume
                        s.restart();
                        if (result && parent == top) {
                            shadowOf(parent).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                            result = false;
                        }
                        s.resume();
                    }
                }
            }
            if (result) {
                shadowOf(parent).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
        }
    }

    private Class<?> classOf(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
