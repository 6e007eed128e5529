/*
 * Decides where a launch of the app leads and then closes itself. It connects to HMS push and asks
 * for a token, logging only the results. It checks the DeviceDaemonService instance and any
 * Tencent XG push click to close early when the app is already running. A first launch goes to the
 * guide. A returning launch clears the daemon's user, asks for storage permissions, and then logs
 * in with the saved username and password, opening the equipment list on success or the login
 * screen otherwise. The countdown field and the shared App handler connect onClick with onStart,
 * so leaving through the banner link leads to a login on return.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.mstirling.business.RollerSkatesPrefs_;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.AppUncaughtExceptionHandler;
import com.bradavan.mstirling.result.Advertisement;
import com.bradavan.mstirling.result.LoginResult;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.mstirling.utils.SnackbarUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener {
    /**
     * Request code handed to EasyPermissions; it comes back unchanged in the permission callbacks.
     */
    private static final int REQUEST_FILE_READ_WRITE_PERMISSIONS = 1;
    /**
     * onCreate sets both flags to false on the returning-user path, before it asks for
     * permissions.
     */
    private boolean hasStartAnim = true;
    private boolean hasFinishAnim = true;
    /**
     * Resource ids of the enter and exit transitions; only the finish pair has setters below.
     */
    private int startEnterAnim = R.anim.ui_enter_right_to_left;
    private int startExitAnim = R.anim.ui_exit_right_to_left;
    private int finishEnterAnim = R.anim.ui_enter_left_to_right;
    private int finishExitAnim = R.anim.ui_exit_left_to_right;

    @Pref
    RollerSkatesPrefs_ pref;
    /**
     * Anchor view for the network-error snackbar shown by loginFailure.
     */
    @ViewById(R.id.tv_coordinator)
    TextView coordTv;
    @ViewById(R.id.iv_splash)
    ImageView icon;
    /**
     * Clickable banner; init() disables it, so taps do nothing until the delayed branch of
     * tryHistoryLogin enables it.
     */
    @ViewById(R.id.iv_splash_)
    ImageView icon_;
    /**
     * Skip label; a tap on it calls login() at once.
     */
    @ViewById(R.id.tv_splash_time)
    TextView tvSplashTime;

    /**
     * Link opened by a tap on icon_; onClick ignores the tap while this is null or empty.
     */
    private String url;
    private Boolean historyLoginSucceed = false;

    private Observable<Advertisement> advertisement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //connect the HMS
        HMSAgent.connect(SplashActivity.this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.d("x","HMS connect end:" + rst);
                HMSAgent.Push.getToken(new GetTokenHandler() {
                    @Override
                    public void onResult(int rst) {
                        Log.d("x","HMS getToken end:" + rst);
                    }
                });
            }
        });

        // A daemon that exists and runs in the background means the app was already running: the
        // splash stays for 2000 ms and then closes without starting another screen.
        if (DeviceDaemonService.getInstance() != null && DeviceDaemonService.getInstance().isBackground()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SplashActivity.this.finish();
                }
            }, 2000);
        } else {
            // onActivityStarted returns non-null only when this launch came from a tapped XG push
            // notification; null means a normal launch.
            XGPushClickedResult click = XGPushManager.onActivityStarted(this);
            if (click != null) {
                // 判断是否来自信鸽的打开方式
                if (isTaskRoot()) {
                    // 如果APP启动了，则不需要再次启动Activity
                    // 如果APP已经启动，则不需要重新加载页面，到此结束
                    return;
                }
                // The app is already running under this screen, so the splash only closes.
                finish();// 这里就结束了该Activity
                return;
            }

            // The daemon either exists in the foreground, and the splash closes at once, or does
            // not exist, and the launch continues below.
            if (DeviceDaemonService.getInstance() != null &&  !DeviceDaemonService.getInstance().isBackground()) {
                finish();
            } else {
                // is_first defaults to true when it was never stored, and it is written as false
                // before the guide starts, so the guide appears only on the first launch.
                boolean isFirst = PreferencesUtil.getBoolean(this, "is_first", true);
                if (isFirst) {
                    PreferencesUtil.putBoolean(this, "is_first", false);
                    startNewActivity(GuideActivity.class, true);
                } else {
                    // A returning user starts from a cleared daemon user; the permission step that
                    // follows leads to the stored-credential login.
                    if (DeviceDaemonService.getInstance() != null)
                        DeviceDaemonService.getInstance().clearUser();
                    startAllServices();
                    historyLoginSucceed = false;
                    setHasFinishAnim(false);
                    setHasStartAnim(false);
                    // Login waits on this step: tryHistoryLogin runs right away when permissions
                    // are already held, or later from onPermissionsGranted.
                    requestStorageAccessPermissions();
                }
            }
        }
    }

    private void startAllServices() {
    }

    @AfterViews
    void init() {
        // The banner stays disabled, so it ignores taps, while the skip label is clickable from
        // the start.
        icon_.setOnClickListener(this);
        icon_.setEnabled(false);
        tvSplashTime.setOnClickListener(this);
    }

    public void setHasStartAnim(boolean hasStartAnim) {
        this.hasStartAnim = hasStartAnim;
    }

    public void setHasFinishAnim(boolean hasFinishAnim) {
        this.hasFinishAnim = hasFinishAnim;
    }

    public void setFinishEnterAnim(int finishEnterAnim) {
        this.finishEnterAnim = finishEnterAnim;
    }

    public void setFinishExitAnim(int finishExitAnim) {
        this.finishExitAnim = finishExitAnim;
    }

    /**
     * Both values default to "" when never stored; if either one is empty, the login screen opens
     * and no network call is made.
     */
    private void login() {
        String username = PreferencesUtil.getString(getApplicationContext(), "username", "");
        String password = PreferencesUtil.getString(getApplicationContext(), "password", "");
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // The success payload is cast to LoginResult and handed to loginResult; any error goes
            // to loginFailure.
            RollerSkatesService.login(ParamsHelper.buildLoginParams(username, password), new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult result) {
                    LoginResult loginResult = (LoginResult) result.getOb();
                    loginResult(loginResult);
                }

                @Override
                public void onError(String strResult, Throwable throwable) {
                    loginFailure(throwable);
                }
            });
        } else {
            startNewActivity(LoginActivity_.class, true);
        }
    }

    public void loginObserveOn() {
    }

    public void loginResult(LoginResult loginResult) {
        // Only errcode "200" counts as success; any other code, such as "401", sends the user to
        // the login screen.
        if (loginResult.errcode.equals("200")) {
            // Starts the daemon service by class name only when no instance exists yet.
            if (DeviceDaemonService.getInstance() == null) {
                final Intent it = new Intent();
                it.setClassName(this, DeviceDaemonService.class.getName());
                this.startService(it);
            }

            // Reuses the stored User row for this uid when one exists, otherwise creates one, then
            // overwrites uid and token so the saved row carries the new session token.
            User user = User.getUserById(loginResult.data.uid);
            if (user == null) {
                user = new User();
            }
            user.uid = loginResult.data.uid;
            user.token = loginResult.data.token;
            // The daemon's static socket key and token come from the same response and are set
            // before the user is saved and made current.
            DeviceDaemonService.setAppKey(loginResult.data.login_info.socket_key);
            DeviceDaemonService.setAppToken(loginResult.data.token);
            user.save();
            App.getInstance().setCurrentUser(user);
            App.getInstance().setRechangePackages(loginResult.data.taocan);
            final String userName = PreferencesUtil.getString(getApplicationContext(), "username", "");
            final String pwd = PreferencesUtil.getString(getApplicationContext(), "password", "");
            // Opens the equipment list with the extra "equipment" = 0; finish() removes the splash
            // so Back does not return to it.
            Intent intent = new Intent(this, EquipmentListActivity.class);
            intent.putExtra("equipment", 0);
            startActivity(intent);
            finish();
        } else {
            startNewActivity(LoginActivity_.class, true);
        }
    }

    /**
     * Shows the network-error snackbar and then leaves for the login screen; the throwable is not
     * inspected.
     */
    public void loginFailure(Throwable e) {
        SnackbarUtil.ShortSnackbar(coordTv, getString(R.string.net_error), SnackbarUtil.Alert).show();
        startNewActivity(LoginActivity_.class, true);
    }

    /**
     * With finish true the splash closes after starting clazz, so it does not stay on the back
     * stack.
     */
    public void startNewActivity(Class clazz, boolean finish) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    final void tryHistoryLogin() {

        // isFirst is fixed to true, so the else branch runs and login() is called directly; the
        // other branch would reveal the banner and start the countdown after 100 ms.
        boolean isFirst = true;
        if (!isFirst) {
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    icon_.setVisibility(View.VISIBLE);
                    icon_.setEnabled(true);
                    tvSplashTime.setVisibility(View.VISIBLE);
                    setCountDown();
                }
            }, 100);
        } else {
            login();
        }
    }

    private void advertisementResult(Advertisement advertisement) {
    }

    /**
     * Shared skip counter: onClick sets it to 0 after opening the banner link, and onStart treats
     * 0 as the signal to log in.
     */
    private int countdown = 5;

    private void setCountDown() {
        boolean isFirst = true;
        if (!isFirst) {
            App.getHandler().removeCallbacksAndMessages(this);
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    tvSplashTime.setText("跳过" + "0" + countdown + "s");
                    if (countdown == 0) {
                        login();
                    } else {
                        setCountDown();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Any failure falls back to the stored-credential login.
     */
    private void failure(Throwable throwable) {
        login();
    }

    @Override
    public void onClick(View v) {
        // Opening the link sets countdown to 0 and clears every pending callback on the App
        // handler (a null token matches all of them). When the user returns from the browser,
        // onStart sees 0 and calls login().
        if (v.getId() == R.id.iv_splash_) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                countdown = 0;
                App.getHandler().removeCallbacksAndMessages(null);
            }
        } else if (v.getId() == R.id.tv_splash_time) {
            login();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Passes the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Installs the app-wide uncaught exception handler first, then defers tryHistoryLogin to a
        // later main-loop message through handler.
        Thread.setDefaultUncaughtExceptionHandler(AppUncaughtExceptionHandler.getInstance());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryHistoryLogin();
            }
        }, 0);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    private void requestStorageAccessPermissions() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // hasPermissions is true only when both storage permissions are held; otherwise the system
        // dialog appears with the read_and_write_sd rationale, and the flow continues in the
        // callbacks.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_and_write_sd),
                    REQUEST_FILE_READ_WRITE_PERMISSIONS, perms);
        } else {
            // A delay of 0 still posts a message, so tryHistoryLogin runs after the current
            // onCreate call has returned, not inside it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryHistoryLogin();
                }
            }, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // countdown is 0 here after the banner link was opened, so coming back to the splash logs
        // in.
        if (countdown == 0) {
            login();
        }
    }

    /**
     * Drops only the splash's own callbacks (token this) on the shared App handler: the next
     * screen's network results are posted there too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getHandler().removeCallbacksAndMessages(this);
    }

    /**
     * Field initialisers run at construction, before onCreate, so handler already exists when
     * onCreate and the permission callbacks post to it.
     */
    private Handler handler = new Handler();
    private boolean flag = false;
}
