/*
 * Runs the login screen: a phone-number and password login, or a QQ or WeChat authorization
 * through ShareSDK followed by a server login through RollerSkatesService. On an errcode of "200",
 * each path loads the local User by uid (or creates one), copies the token, makes it the app's
 * current user and hands the socket key and token to DeviceDaemonService. It then calls
 * requestStorageAccessPermissions, which, once storage access is granted, fills in profile fields
 * and opens either the account binding screen or the equipment list. If storage access is missing,
 * EasyPermissions asks for it and onStorageGranted repeats the check using the loginData field
 * saved earlier. The fields user, loginData, nick and icon are written by the login callbacks and
 * read later by these follow-up steps.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.AppUncaughtExceptionHandler;
import com.bradavan.mstirling.result.LoginData;
import com.bradavan.mstirling.result.LoginResult;
import com.bradavan.mstirling.result.UserData;
import com.bradavan.mstirling.result.UserResult;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PasswordTextWatcher;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen for account and third-party login; the views are looked up in initView and bound to the
 * single onClick dispatcher in initListener.
 */
@EActivity
public class LoginActivity extends SupperActivity implements View.OnClickListener {

    private static final int REQUEST_FILE_READ_WRITE_PERMISSIONS = 1;
    protected EditText etLoginPhoneNumber;
    protected EditText etLoginPassword;
    protected RelativeLayout llLogin;
    protected ImageView ivLoginQq;
    protected ImageView ivLoginWx;
    protected TextView tvNoPassword;
    protected TextView tvRegisPassword;
    private User user;          //用于存储登录的用户信息
    /**
     * Kept as a field because onStorageGranted reads loginData.login_info after the permission
     * dialog, so it must be set before requestStorageAccessPermissions can ask for permission.
     */
    private LoginData loginData;    //登录成功之后获取用来存储的数据类
    private String nick;    //使用第三方登录获取到的昵称
    private String icon;    //使用第三方登录获取到的头像路径

    /**
     * Masks the password field and initializes ShareSDK before any click handler calls
     * ShareSDK.getPlatform.
     */
    @Override
    protected void initData() {
        startAllServices();
        // false selects PasswordTransformationMethod, so the password shows as dots when the
        // screen opens.
        passwordShow(etLoginPassword, false);
        ShareSDK.initSDK(this);
        etLoginPassword.addTextChangedListener(new PasswordTextWatcher(etLoginPassword));
    }

    private void startAllServices() {
    }


    /**
     * 页面的点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        if (v.getId() == R.id.ll_login) {   //点击登录按钮事件
            login();
        } else if (v.getId() == R.id.iv_login_qq) {     //qq登录
            attemptQQ();
        } else if (v.getId() == R.id.iv_login_wx) {     //微信登录
            attemptWx();
        } else if (v.getId() == R.id.tv_no_password) {  //修改密码
            startNewActivity(ForgotPasswordActivity.class, false);
        } else if (v.getId() == R.id.tv_regis_password) {       //注册
            startNewActivity(RegisterActivity.class, true);
        }
    }

    //qq登录使用的授权监听
    private PlatformActionListener platformQQActionListener = new PlatformActionListener() {
        // Handles the result of showUser; only ACTION_USER_INFOR results are acted on. nick and
        // icon go into the activity fields so loginResult can merge them into the User, and the
        // toast and server call are posted with runOnUiThread.
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            final String uid = platform.getDb().getUserId();//获取用户唯一标识性

            if (i == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();//获取数据库信息
                icon = platDB.getUserIcon();//获取头像
                nick = platDB.getUserName();//获取昵称

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getResources().getString(R.string.authorized_success));

                        // With an empty uid the success toast still appears, but no server login
                        // is made.
                        if (!TextUtils.isEmpty(uid)) {
                            // The second argument of thirdParams marks the platform: "1" here for
                            // QQ, "2" for WeChat and "3" for Weibo in the listeners below.
                            RollerSkatesService.thirdLogin(ParamsHelper.thirdParams(uid, "1", nick), new RollerSkatesService.ServiceCallBack() {
                                @Override
                                public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                                    // Assumes the service puts a LoginResult into the HttpResult
                                    // for a thirdLogin call.
                                    LoginResult loginResult = (LoginResult) httpResult.getOb();
                                    loginResult(loginResult);       //第三方登录之后调用的方法
                                }

                                @Override
                                public void onError(String strResult, Throwable e) {
                                    LoginActivity.this.onError(strResult, e);
                                }
                            });
                        }
                    }
                });
            }
        }

        // On a failed user-info request, the stored authorization is removed so the next attempt
        // starts a new authorization. The message is chosen by matching the exception name in
        // toString(). The stack trace is printed for every action, not only user info.
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (i == Platform.ACTION_USER_INFOR) {
                platform.removeAccount();   //清除授权信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (throwable.toString().contains("WechatClientNotExistException")) {
                            showToast(getResources().getString(R.string.login_error));
                        } else {
                            showToast(getResources().getString(R.string.privilege_grant_failed));
                        }
                    }
                });
            }
            throwable.printStackTrace();
        }

        // On a cancelled authorization the stored credentials are removed and a cancel toast is
        // shown; other action codes are ignored.
        @Override
        public void onCancel(Platform platform, int i) {
            if (i == Platform.ACTION_USER_INFOR) {
                platform.removeAccount();   //清除授权信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getResources().getString(R.string.cancel_authorization));
                    }
                });
            }
        }
    };

    //qq登录方法
    private void attemptQQ() {
        // Clears the daemon's user before a new login. getInstance() returns null when the service
        // is not running, hence the check.
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().clearUser();
        }
        Platform plat = ShareSDK.getPlatform(QQ.NAME);  //授权类

        // The cached authorization is removed before isValid decides between logging in with
        // cached credentials and starting a new authorization.
        plat.removeAccount();

        // If the platform still holds a valid authorization and a non-empty uid, the server login
        // runs at once and the method returns without showing the authorization screen.
        if (plat.isValid()) {   //判断是否已经授权过了
            String uid = plat.getDb().getUserId();
            nick = plat.getDb().getUserName();//获取昵称
            icon = plat.getDb().getUserIcon();//获取头像

            if (!TextUtils.isEmpty(uid)) {
                RollerSkatesService.thirdLogin(ParamsHelper.thirdParams(uid, "1", nick), new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                        LoginResult loginResult = (LoginResult) httpResult.getOb();
                        loginResult(loginResult);       //第三方登录之后调用的方法
                    }

                    @Override
                    public void onError(String strResult, Throwable e) {
                        LoginActivity.this.onError(strResult, e);
                    }
                });
                return;
            }
        }
        // The listener must be set before showUser, because the user-info result is delivered to
        // it.
        plat.setPlatformActionListener(platformQQActionListener);

        plat.SSOSetting(false);
        // Requests the platform user's info, which needs the user's authorization; the result
        // arrives in platformQQActionListener as ACTION_USER_INFOR.
        plat.showUser(null);    //获取用户信息，需要用户授权
    }

    //微信登录使用的授权监听
    private PlatformActionListener platformWxActionListener = new PlatformActionListener() {
        // Same flow as the QQ listener, except that the server is told platform type "2".
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            final String uid = platform.getDb().getUserId();//获取用户唯一标识性

            if (i == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();//获取数据库信息
                icon = platDB.getUserIcon();//获取头像
                nick = platDB.getUserName();//获取昵称

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getResources().getString(R.string.authorized_success));

                        if (!TextUtils.isEmpty(uid)) {
                            RollerSkatesService.thirdLogin(ParamsHelper.thirdParams(uid, "2", nick), new RollerSkatesService.ServiceCallBack() {
                                @Override
                                public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                                    LoginResult loginResult = (LoginResult) httpResult.getOb();
                                    loginResult(loginResult);       //第三方登录之后调用的方法
                                }

                                @Override
                                public void onError(String strResult, Throwable e) {
                                    LoginActivity.this.onError(strResult, e);
                                }
                            });
                        }
                    }
                });
            }
        }

        // Chooses between the login_error and privilege_grant_failed messages by the exception
        // name. The stack trace is printed whatever the action code.
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (i == Platform.ACTION_USER_INFOR) {
                platform.removeAccount();   //清除授权信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (throwable.toString().contains("WechatClientNotExistException")) {
                            showToast(getResources().getString(R.string.login_error));
                        } else {
                            showToast(getResources().getString(R.string.privilege_grant_failed));
                        }
                    }
                });
            }
            throwable.printStackTrace();
        }

        // Removes the stored WeChat authorization when the user-info request is cancelled.
        @Override
        public void onCancel(Platform platform, int i) {
            if (i == Platform.ACTION_USER_INFOR) {
                platform.removeAccount();   //清除授权信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getResources().getString(R.string.cancel_authorization));
                    }
                });
            }
        }
    };

    /**
     * Same sequence as attemptQQ with the WeChat platform: clear the daemon user, drop the cached
     * authorization, use cached credentials if still valid, otherwise ask for user info through
     * platformWxActionListener.
     */
    private void attemptWx() {
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().clearUser();
        }
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);

        plat.removeAccount();

        if (plat.isValid()) {
            String uid = plat.getDb().getUserId();
            nick = plat.getDb().getUserName();//获取昵称
            icon = plat.getDb().getUserIcon();//获取头像
            uid = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(uid)) {
                // Platform type "2" identifies WeChat to the server.
                RollerSkatesService.thirdLogin(ParamsHelper.thirdParams(uid, "2", nick), new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                        LoginResult loginResult = (LoginResult) httpResult.getOb();
                        loginResult(loginResult);       //第三方登录之后调用的方法
                    }

                    @Override
                    public void onError(String strResult, Throwable e) {
                        LoginActivity.this.onError(strResult, e);
                    }
                });
                return;
            }
        }

        // The listener is attached before showUser so that the authorization result reaches it.
        plat.setPlatformActionListener(platformWxActionListener);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * Weibo counterpart of the other listeners; it sends platform type "3" to thirdLogin.
     */
    private PlatformActionListener platformWbActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            final String uid = platform.getDb().getUserId();//获取用户唯一标识性

            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();//获取数据库信息
                icon = platDB.getUserIcon();//获取头像
                nick = platDB.getUserName();//获取昵称

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getResources().getString(R.string.authorized_success));

                        if (!TextUtils.isEmpty(uid)) {
                            RollerSkatesService.thirdLogin(ParamsHelper.thirdParams(uid, "3", nick), new RollerSkatesService.ServiceCallBack() {
                                @Override
                                public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                                    LoginResult loginResult = (LoginResult) httpResult.getOb();
                                    loginResult(loginResult);       //第三方登录之后调用的方法
                                }

                                @Override
                                public void onError(String strResult, Throwable e) {
                                    LoginActivity.this.onError(strResult, e);
                                }
                            });
                        }
                    }
                });
            }
        }

        // On a user-info error the Weibo authorization is removed and one of the two failure
        // messages is shown.
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            if (action == Platform.ACTION_USER_INFOR) {
                platform.removeAccount();   //清除授权信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (throwable.toString().contains("WechatClientNotExistException")) {
                            showToast(getResources().getString(R.string.login_error));
                        } else {
                            showToast(getResources().getString(R.string.privilege_grant_failed));
                        }
                    }
                });
            }
            throwable.printStackTrace();
        }

        // A cancelled Weibo authorization drops the stored credentials and shows the cancel toast.
        @Override
        public void onCancel(Platform platform, int action) {
            if (action == Platform.ACTION_USER_INFOR) {
                platform.removeAccount();   //清除授权信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getResources().getString(R.string.cancel_authorization));
                    }
                });
            }
        }
    };

    /**
     * Weibo login, in the same order as attemptQQ and attemptWx, with platform type "3".
     */
    private void attemptWb() {
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().clearUser();
        }
        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);

        plat.removeAccount();

        if (plat.isValid()) {
            String uid = plat.getDb().getUserId();
            nick = plat.getDb().getUserName();//获取昵称
            icon = plat.getDb().getUserIcon();//获取头像

            if (!TextUtils.isEmpty(uid)) {
                RollerSkatesService.thirdLogin(ParamsHelper.thirdParams(uid, "3", nick), new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                        LoginResult loginResult = (LoginResult) httpResult.getOb();
                        loginResult(loginResult);       //第三方登录之后调用的方法
                    }

                    @Override
                    public void onError(String strResult, Throwable e) {
                        LoginActivity.this.onError(strResult, e);
                    }
                });
                return;
            }
        }
        plat.setPlatformActionListener(platformWbActionListener);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * 第三方登录之后调用的方法
     */
    private void loginResult(LoginResult loginResult) {
        // errcode is called with equals here, so it must be non-null; anything other than "200"
        // shows the server's errmsg.
        if (loginResult.errcode.equals("200")) {
            loginData = loginResult.data;

            // Reuses the locally stored User with the same uid, so an image or nickname saved
            // earlier survives; a new User is made only when none is found.
            user = User.getUserById(loginData.uid);
            if (user == null) {
                user = new User();
            }
            user.uid = loginData.uid;
            user.token = loginData.token;
            // The third-party avatar only fills an empty image. For example, a saved image stays
            // as it is, and icon is used only when user.image is empty.
            if (TextUtils.isEmpty(user.image) && !TextUtils.isEmpty(icon)) {
                //当用户头像为空或未之前使用的头像，则使用本次获取的头像
                user.image = icon;
            }
            if (TextUtils.isEmpty(user.nickname) && !TextUtils.isEmpty(nick)) {
                //用户昵称为空时，使用此次获取到的昵称；
                user.nickname = nick;
            }
            // The user is saved before it becomes the app's current user, so the stored copy and
            // the in-memory copy match.
            user.save();
            App.getInstance().setCurrentUser(user);     //登录成功之后保存登录用户信息
            App.getInstance().setRechangePackages(loginData.taocan);
            // The daemon receives the socket key and token before it is started below.
            DeviceDaemonService.setAppKey(loginResult.data.login_info.socket_key);
            DeviceDaemonService.setAppToken(loginResult.data.token);
            // The daemon is started by class name only when no instance exists, so a running
            // daemon is not started a second time.
            if (DeviceDaemonService.getInstance() == null) {
                Intent daemonServiceStartIntent = new Intent();
                daemonServiceStartIntent.setClassName(this, DeviceDaemonService.class.getName());
                startService(daemonServiceStartIntent);
            }
            // requestStorageAccessPermissions returns true only when it has opened the next screen
            // itself. It returns false both when login_info is null and when permission had to be
            // requested, and in both cases this branch opens the equipment list and finishes.
            if (!requestStorageAccessPermissions(loginData.login_info)) {
                Intent intent = new Intent(this, EquipmentListActivity.class);
                intent.putExtra("equipment", 0);
                startActivity(intent);
                this.finish();
            }
        } else {
            showToast(loginResult.errmsg);
        }
    }

    /**
     * Every network failure on the third-party path shows the one net_error message; strResult and
     * the exception are not shown to the user.
     */
    private void onError(String strResult, Throwable e) {
        showToast(getResources().getString(R.string.net_error));
    }

    /**
     * Consumes the back key so the login screen does not close on back; every other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //不进行操作
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Switches between plain and masked text, then puts the cursor back at the end, because
     * changing the transformation method can move the selection.
     */
    private void passwordShow(EditText et, boolean isShowPwd) {
        et.setTransformationMethod(isShowPwd ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        CharSequence charSequence = et.getText();
        // EditText content is normally Spannable; the check guards the cast before
        // Selection.setSelection.
        if (charSequence instanceof Spannable) {//将光标移到文本末尾
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * Checks run in this order: empty username, empty password, then password length 6 to 20
     * inclusive after trim. For example, "abc12" has 5 characters and gets the password_length
     * toast without any request being sent.
     */
    private void login() {
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().clearUser();
        }
        final String username = etLoginPhoneNumber.getText().toString().trim();     //输入的用户名
        final String password = etLoginPassword.getText().toString().trim();        //输入的密码
        if (TextUtils.isEmpty(username)) {
            showToast(getResources().getString(R.string.name_or_password_empty));
        } else if (TextUtils.isEmpty(password)) {
            showToast(getResources().getString(R.string.password_empty));
        } else if (password.length() < 6 || password.length() > 20) {
            showToast(getResources().getString(R.string.password_length));
        } else {

            RollerSkatesService.login(ParamsHelper.buildLoginParams(username, password), new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult result) {
                    LoginResult login = (LoginResult) result.getOb();


                    // The constant-first equals means a null errcode falls through to the errmsg
                    // toast instead of succeeding.
                    if ("200".equals(login.errcode)) {      //登录成功
                        loginData = login.data;     //接收用户信息

                        user = User.getUserById(loginData.uid);
                        if (user == null) {
                            user = new User();
                        }
                        user.uid = loginData.uid;
                        user.token = loginData.token;
                        // Only this path records the typed username on the User.
                        user.username = username;
                        DeviceDaemonService.setAppKey(login.data.login_info.socket_key);
                        DeviceDaemonService.setAppToken(loginData.token);
                        user.save();
                        App.getInstance().setCurrentUser(user);     //登录成功之后保存登录用户信息
                        App.getInstance().setRechangePackages(loginData.taocan);
                        // The saved username and password are what onStart puts back into the
                        // fields.
                        PreferencesUtil.putString(getApplicationContext(), "username", username);   //保存登录用户和登录密码
                        PreferencesUtil.putString(getApplicationContext(), "password", password);
                        // The return value is not used here; navigation happens inside
                        // requestStorageAccessPermissions, or in onStorageGranted once permission
                        // is granted.
                        requestStorageAccessPermissions(login.data.login_info);


                    } else {
                        showToast(login.errmsg);
                    }
                }

                @Override
                public void onError(String strResult, Throwable e) {
                    // Network failure during password login shows login_error, unlike the
                    // third-party paths, which show net_error.
                    showToast(getResources().getString(R.string.login_error));
                }
            });


        }
    }

    void gotoBindAcccount() {
    }

    /**
     * Clears the daemon's reference to this activity once it is destroyed, if the daemon is
     * running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().setAppTopActivity(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs once both storage permissions are granted after a request; it repeats the full check
     * and relies on loginData set by a successful login.
     */
    @AfterPermissionGranted(REQUEST_FILE_READ_WRITE_PERMISSIONS)
    private void onStorageGranted() {
        requestStorageAccessPermissions(loginData.login_info);
    }

    /**
     * Needs both external-storage permissions. It returns true only when it has started the
     * binding screen or the equipment list and finished this activity, and false when info is null
     * or permission is still being requested.
     */
    private boolean requestStorageAccessPermissions(UserData info) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(this, perms)) {

            // The app's uncaught-exception handler is installed only once storage access has been
            // granted.
            Thread.setDefaultUncaughtExceptionHandler(AppUncaughtExceptionHandler.getInstance());


            if (info != null) {
                // Server profile values overwrite image and nickname here, unlike loginResult,
                // which only fills empty fields.
                user.image = info.image;
                user.nickname = info.nickname;
                user.save();
                // An empty identity from the server defaults to the R.string.father text.
                if (TextUtils.isEmpty(info.identity)) {
                    user.identity = getStr(R.string.father);
                } else {
                    user.identity = info.identity;
                }
                user.save();
                App.getInstance().setCurrentUser(user);

                // An account that is null, empty or the literal text "null" leads to the binding
                // screen, which gets the equipment list class name as its next target, "0,0" as
                // param and the current token.
                if ((info != null && info.account == null) ||
                        info.account.length() == 0 || info.account.equals("null")) {
                    //绑定账号界面
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("intent", EquipmentListActivity.class.getName());
                    intent.putExtra("param", "0,0");
                    intent.putExtra("token", user.token);
                    startActivity(intent);
                    finish();
                    return true;
                } else {
                    //设备列表页面
                    Intent intent = new Intent(this, EquipmentListActivity.class);
                    intent.putExtra("equipment", 0);
                    startActivity(intent);
                    finish();
                    return true;
                }
            }

            return false;
        } else {
            // Shows the read_and_write_sd rationale and asks for both permissions; the grant comes
            // back through onRequestPermissionsResult to onStorageGranted.
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.read_and_write_sd),
                    REQUEST_FILE_READ_WRITE_PERMISSIONS, perms);
            return false;
        }
    }

    private void proformJump() {
        // Builds the user-info request with action "get_user_info" and, on an errcode of "200",
        // hands the result to userJumpResult.
        Map<String, String> param = ParamsHelper.buildUserInfoParams();
        param.put("action", "get_user_info");

        RollerSkatesService.getUserInfo(param, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                UserResult userResult = (UserResult) httpResult.getOb();
                if ("200".equals(userResult.errcode)) {
                    //接收数据之后跳转页面
                    userJumpResult(userResult);
                } else {
                    showToast(userResult.errmsg);
                }
            }

            @Override
            public void onError(String strResult, Throwable e) {
                showToast(getResources().getString(R.string.login_error));
            }
        });
    }


    /**
     * Copies image and nickname from the server into the User field, which must already be set by
     * a login. A non-empty identity goes straight to the equipment list; an empty one opens
     * SelectStatusActivity instead.
     */
    private void userJumpResult(UserResult userResult) {
        if (userResult.errcode.equals("200")) {
            UserData data = userResult.data;

            user.image = data.image;
            user.nickname = data.nickname;
            user.save();
            if (!TextUtils.isEmpty(data.identity)) {
                user.identity = data.identity;
                user.save();
                App.getInstance().setCurrentUser(user);
                Intent intent = new Intent(this, EquipmentListActivity.class);
                intent.putExtra("equipment", 0);
                startActivity(intent);
                this.finish();
            } else {
                user.save();
                App.getInstance().setCurrentUser(user);
                startNewActivity(SelectStatusActivity.class, true);
            }

        } else {
            showToast(userResult.errmsg);
        }
    }

    /**
     * Refills both fields from preferences each time the screen starts, overwriting any typed
     * text; before the first successful login both values are "".
     */
    @Override
    protected void onStart() {
        super.onStart();

        String name = PreferencesUtil.getString(getApplicationContext(), "username", "");
        String pwd = PreferencesUtil.getString(getApplicationContext(), "password", "");
        etLoginPhoneNumber.setText(name);
        etLoginPassword.setText(pwd);
    }

    /**
     * Sets all five clickable views to the onClick dispatcher; the view fields must already have
     * been found by initView.
     */
    @Override
    protected void initListener() {
        llLogin.setOnClickListener(this);
        ivLoginQq.setOnClickListener(this);
        ivLoginWx.setOnClickListener(this);
        tvNoPassword.setOnClickListener(this);
        tvRegisPassword.setOnClickListener(this);
    }

    /**
     * Looks up each view by id from the layout returned by getLayoutId; every id must exist there
     * or the matching field stays null.
     */
    @Override
    protected void initView() {
        etLoginPhoneNumber = (EditText) findViewById(R.id.et_login_phone_number);
        etLoginPassword = (EditText) findViewById(R.id.et_login_password);
        llLogin = (RelativeLayout) findViewById(R.id.ll_login);
        ivLoginQq = (ImageView) findViewById(R.id.iv_login_qq);
        ivLoginWx = (ImageView) findViewById(R.id.iv_login_wx);
        tvNoPassword = (TextView) findViewById(R.id.tv_no_password);
        tvRegisPassword = (TextView) findViewById(R.id.tv_regis_password);
    }

    /**
     * Layout inflated for this screen, which must contain every view id used in initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
