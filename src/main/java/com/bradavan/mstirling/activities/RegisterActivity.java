/*
 * Screen for creating an account, or for binding one when launched with a non-null "intent" extra;
 * it reuses the forgot-password layout. getCode requests a verification code and, on success,
 * starts a 60-second countdown on the shared App handler. proformRegis then validates the form and
 * calls the register service. Both requests carry the same mode code ("1" to register, "3" to
 * bind) and, when binding, the "token" extra. A successful register saves the user locally, stores
 * the login in preferences, configures DeviceDaemonService and moves on to SelectStatusActivity.
 */
package com.bradavan.mstirling.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.CaptChaResult;
import com.bradavan.mstirling.result.RegisterResult;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PasswordTextWatcher;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import java.util.Map;

public class RegisterActivity extends SupperActivity implements View.OnClickListener {
    protected ImageView ivForgotpasswordBack;
    protected TextView tvForgotpasswordTitle;
    protected EditText etForgotpasswordPhoneNumber;
    protected EditText etForgotpasswordVerificationCode;
    protected TextView tvForgotpasswordGetCode;
    protected EditText etForgotpasswordPassword;
    protected EditText etForgotpasswordPasswordAgain;
    protected TextView tvForgotpasswordCof;
    protected RelativeLayout rlForgotpasswordConf;
    protected TextView tvForgotpasswordRegis;

    /**
     * Seconds left before the get-code button is enabled again. setCountDown shows this value and
     * lowers it once per tick, and getCode resets it to 60 before each request.
     */
    private int countdown = 60;
    /**
     * Non-null whenever the launch intent had an "intent" extra, even an empty one. The mode
     * checks below test only for null, so an empty extra still selects mode "3", while initData
     * keeps the register titles for it.
     */
    String strIntent = null;
    String strIntentParam = null;
    /**
     * Token from the launch intent; it is added to the captcha and register requests only in
     * binding mode.
     */
    String strtoken = null;

    @Override
    protected void initData() {
        tvForgotpasswordTitle.setText(getStr(R.string.register));
        tvForgotpasswordCof.setText(getStr(R.string.register_));

        // The titles switch to the binding texts only for a non-empty extra. An exception while
        // reading extras is ignored, which leaves these fields at null.
        try {
            strIntent = getIntent().getStringExtra("intent");

            if(strIntent != null && strIntent.length() > 0){
                strIntentParam = getIntent().getStringExtra("param");
                tvForgotpasswordTitle.setText(getStr(R.string.bind_account));
                tvForgotpasswordCof.setText(getStr(R.string.binding));
            }
            strtoken = getIntent().getStringExtra("token");
        }catch (Exception ex){

        }

        etForgotpasswordPassword.addTextChangedListener(new PasswordTextWatcher(etForgotpasswordPassword));
        etForgotpasswordPasswordAgain.addTextChangedListener(new PasswordTextWatcher(etForgotpasswordPasswordAgain));
    }

    @Override
    protected void initListener() {
        ivForgotpasswordBack.setOnClickListener(this);
        tvForgotpasswordGetCode.setOnClickListener(this);
        rlForgotpasswordConf.setOnClickListener(this);
        tvForgotpasswordRegis.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        ivForgotpasswordBack = (ImageView) findViewById(R.id.iv_forgotpassword_back);
        tvForgotpasswordTitle = (TextView) findViewById(R.id.tv_forgotpassword_title);
        etForgotpasswordPhoneNumber = (EditText) findViewById(R.id.et_forgotpassword_phone_number);
        etForgotpasswordVerificationCode = (EditText) findViewById(R.id.et_forgotpassword_verification_code);
        tvForgotpasswordGetCode = (TextView) findViewById(R.id.tv_forgotpassword_get_code);
        etForgotpasswordPassword = (EditText) findViewById(R.id.et_forgotpassword_password);
        etForgotpasswordPasswordAgain = (EditText) findViewById(R.id.et_forgotpassword_again_password);
        tvForgotpasswordCof = (TextView) findViewById(R.id.tv_forgotpassword_cof);
        rlForgotpasswordConf = (RelativeLayout) findViewById(R.id.rl_forgotpassword_conf);
        tvForgotpasswordRegis = (TextView) findViewById(R.id.tv_forgotpassword_regis);
        // Any non-null "intent" extra hides the back arrow; onKeyDown also consumes the first Back
        // press in that mode without leaving.
        if(getIntent().getStringExtra("intent") != null && ivForgotpasswordBack != null){
            ivForgotpasswordBack.setVisibility(View.GONE);
            tvForgotpasswordCof.setText(getStr(R.string.binding));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgotpassword;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_forgotpassword_back) {
            startNewActivity(LoginActivity_.class, true);
        } else if (v.getId() == R.id.tv_forgotpassword_get_code) {
            getCode();
        } else if (v.getId() == R.id.rl_forgotpassword_conf) {
            proformRegis();
        } else if (v.getId() == R.id.tv_forgotpassword_regis) {
            startNewActivity(AgreementActivity.class, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bBack = true;
        // The first Back press always returns true. Outside binding mode it opens the login
        // screen, and in binding mode it does nothing. Repeated presses and other keys fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(strIntent == null)
                startNewActivity(LoginActivity_.class, true);
        } else
            bBack = super.onKeyDown(keyCode, event);
        return bBack;
    }

    private void getCode() {
        countdown = 60;
        String username = etForgotpasswordPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(getStr(R.string.phone_number_not_empty));
        } else {
            // Mode code for the captcha request: "1" when strIntent is null, "3" otherwise.
            // proformRegis picks its code by the same test.
            final String code ;
            if(strIntent == null)
                code = "1";
            else
                code = "3";
            Map<String, String> params = ParamsHelper.buildCaptchaParams(username, code);
            if(strIntent != null && strtoken != null){
                params.put("token", strtoken);
            }
            RollerSkatesService.captcha(params, new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult result) {
                    CaptChaResult baseResult = (CaptChaResult) result.getOb();

                    // Only errcode "200" counts as success. Any other code shows the server's
                    // errmsg and leaves the button enabled for another try.
                    if (baseResult.errcode.equals("200")) {
                        showToast(getStr(R.string.send_verification_code));
                        countdown = 60;
                        setCountDown();
                        // Only in binding mode does the reply's has_account flag decide whether
                        // the password fields are needed.
                        if(code.equals("3")){
                            // Binding an existing account: the password fields are hidden and filled with a placeholder
                            if(baseResult.data != null && baseResult.data.has_account == 1) {
                                etForgotpasswordPassword.setText("123456");
                                etForgotpasswordPasswordAgain.setText("123456");
                                etForgotpasswordPassword.setVisibility(View.GONE);
                                etForgotpasswordPasswordAgain.setVisibility(View.GONE);
                            }
                            else {
                                // No existing account: clear any earlier placeholder and show the
                                // fields again so the user sets a password.
                                etForgotpasswordPassword.setText("");
                                etForgotpasswordPasswordAgain.setText("");
                                etForgotpasswordPassword.setVisibility(View.VISIBLE);
                                etForgotpasswordPasswordAgain.setVisibility(View.VISIBLE);
                            }
                        }
                        // Stays disabled until the countdown reaches zero, so no second request
                        // can be started from it meanwhile.
                        tvForgotpasswordGetCode.setEnabled(false);
                    } else {
                        showToast(baseResult.errmsg);
                    }
                }

                @Override
                public void onError(String strResult, Throwable throwable) {
                    // A network failure shows a message and starts no countdown, so the button
                    // stays usable.
                    showToast(getStr(R.string.net_error));
                }
            });
        }
    }

    /**
     * Schedules one tick a second later on the shared App handler, tagged with this activity as
     * the token so removeCallbacksAndMessages(this) cancels it. The first line drops any pending
     * tick so only one chain runs. Trace from 60: each tick shows the value and then lowers it,
     * showing 60, 59 … 1. The tick that shows 1 brings the count to 0, so it enables the button
     * and restores the label instead of rescheduling, about 60 seconds in all.
     */
    private void setCountDown() {
        App.getHandler().removeCallbacksAndMessages(this);
        App.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                tvForgotpasswordGetCode.setText(String.valueOf(countdown));
                tvForgotpasswordGetCode.setTextColor(RegisterActivity.this.getResources().getColor(R.color.get_version_code));
                // A negative count restarts at 60 instead of counting further below zero.
                if (countdown > 0)
                    countdown--;
                else if (countdown < 0)
                    countdown = 60;

                if (countdown == 0) {
                    tvForgotpasswordGetCode.setEnabled(true);
                    tvForgotpasswordGetCode.setText(getStr(R.string.get_verification_code_));
                    tvForgotpasswordGetCode.setTextColor(RegisterActivity.this.getResources().getColor(R.color.get_version_code));
                } else
                    setCountDown();
            }
        }, this, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending countdown tick so it cannot update this activity's views after
        // destruction.
        App.getHandler().removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    /**
     * The checks run in order and stop at the first failure. password_again has no emptiness check
     * of its own, because an empty value already fails the length check. Example: password "abc12"
     * (5 characters) shows the length message even when both entries match.
     */
    private void proformRegis() {
        final String username = etForgotpasswordPhoneNumber.getText().toString().trim();
        final String password = etForgotpasswordPassword.getText().toString().trim();
        final String password_again = etForgotpasswordPasswordAgain.getText().toString().trim();
        final String captcha = etForgotpasswordVerificationCode.getText().toString().trim();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            showToast(getStr(R.string.phone_number_verification_code_password));
        } else if (password.length() < 6 || password_again.length() < 6) {
            showToast(getStr(R.string.password_length_between));
        } else if (!password.equals(password_again)) {
            showToast(getStr(R.string.password_input_difference));
        } else {

            // Chosen by the same null test as in getCode, so both requests send the same mode
            // code.
            final String strCode ;
            if(strIntent == null)
                strCode = "1";
            else
                strCode = "3";

            Map<String, String> params = ParamsHelper.buildRegisterParams(username, password, captcha, strCode);

            if(strIntent != null && strtoken != null){
                params.put("token",strtoken);
            }

            RollerSkatesService.register(params, new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult result) {
                    RegisterResult registerResult = (RegisterResult) result.getOb();
                    if (registerResult.errcode.equals("200")) {
                        // Starts the device daemon service only when no instance exists yet.
                        if(DeviceDaemonService.getInstance() == null){
                            Intent it = new Intent();
                            it.setClassName(RegisterActivity.this, DeviceDaemonService.class.getName());
                            startService(it);
                        }
                        if(strIntent != null){
                            showToast(getStr(R.string.bind_successfully));
                        }
                        else
                            showToast(getStr(R.string.login_was_successful));

                        // Reuses the stored user with this uid if there is one, otherwise creates
                        // one, then overwrites uid, token and username before saving.
                        User user = User.getUserById(registerResult.data.uid);
                        if (user == null) {
                            user = new User();
                        }

                        user.uid = registerResult.data.uid;
                        user.token = registerResult.data.token;
                        user.username = username;
                        user.save();

                        PreferencesUtil.putString(getApplicationContext(), "username", username);
                        PreferencesUtil.putString(getApplicationContext(), "password", password);
                        // The daemon key and token are set only when the reply includes
                        // login_info.
                        if(registerResult.data != null && registerResult.data.login_info != null) {
                            DeviceDaemonService.setAppKey(registerResult.data.login_info.socket_key);
                            DeviceDaemonService.setAppToken(registerResult.data.token);
                        }

                        App.getInstance().setCurrentUser(user);

                        // Binding mode forwards the "intent" extra to SelectStatusActivity.
                        // finish() removes this screen, so Back from the next screen does not
                        // return here.
                        Intent it = new Intent();
                        it.setClassName(RegisterActivity.this, SelectStatusActivity.class.getName());
                        if(strIntent != null) {
                            it.putExtra("intent", strIntent);
                        }
                        it.putExtra("isAccountNickName", true);
                        startActivity(it);
                        finish();
                    } else {
                        showToast(registerResult.errmsg);
                    }
                }

                @Override
                public void onError(String strResult, Throwable throwable) {
                    // Any request failure shows the generic failure message, and the form keeps
                    // its values for a retry.
                    showToast(getStr(R.string.login_has_failed));
                }
            });
        }
    }

}
