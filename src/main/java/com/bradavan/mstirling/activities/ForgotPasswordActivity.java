/*
 * Runs the reset-password screen: the user enters a phone number, asks for a verification code,
 * then submits a new password with that code. getCode sends the captcha request, and on success
 * captchaResult disables the code button and starts setCountDown, a one-second tick chain on the
 * app-wide handler that re-enables the button when it reaches zero. resetPassword checks the
 * inputs and sends the reset request, and resetPasswordResult stores the credentials and closes
 * the screen on a "200" reply. Every network failure ends in the same generic toast from
 * failureResult.
 */
package com.bradavan.mstirling.activities;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PasswordTextWatcher;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

/**
 * 忘记密码页面
 *
 */

public class ForgotPasswordActivity extends SupperActivity implements View.OnClickListener {


    protected TextView tvForgotpasswordTitle;
    protected TextView tvForgotpasswordCof;
    protected LinearLayout llForgotpasswordRegis;
    protected ImageView ivForgotpasswordBack;
    protected EditText etForgotpasswordPhoneNumber;
    protected EditText etForgotpasswordVerificationCode;
    protected EditText etConfirmPassword;
    protected EditText etForgotpasswordPassword;
    protected RelativeLayout rlForgotpasswordConf;
    protected TextView tvForgotpasswordGetCode;
    /**
     * Filled from the inputs by getCode and resetPassword, and read again by resetPasswordResult
     * after the server accepts the reset.
     */
    private String username;
    private String password;
    /**
     * Seconds left before another code may be requested. It is decremented once per tick by
     * setCountDown and reset to 60 on each getCode call.
     */
    private int countdown = 60;
    /**
     * Sent unchanged with both the captcha request and the reset request, so both calls use the
     * same code type.
     */
    private String CODETYPE = "2";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgotpassword;
    }

    @Override
    protected void initView() {
        tvForgotpasswordTitle = (TextView) findViewById(R.id.tv_forgotpassword_title);
        tvForgotpasswordCof = (TextView) findViewById(R.id.tv_forgotpassword_cof);
        llForgotpasswordRegis = (LinearLayout) findViewById(R.id.ll_forgotpassword_regis);
        ivForgotpasswordBack = (ImageView) findViewById(R.id.iv_forgotpassword_back);
        etForgotpasswordPhoneNumber = (EditText) findViewById(R.id.et_forgotpassword_phone_number);
        etForgotpasswordVerificationCode = (EditText) findViewById(R.id.et_forgotpassword_verification_code);
        etConfirmPassword = (EditText) findViewById(R.id.et_forgotpassword_again_password);
        tvForgotpasswordGetCode = (TextView) findViewById(R.id.tv_forgotpassword_get_code);
        etForgotpasswordPassword = (EditText) findViewById(R.id.et_forgotpassword_password);
        rlForgotpasswordConf = (RelativeLayout) findViewById(R.id.rl_forgotpassword_conf);
    }

    @Override
    protected void initListener() {
        ivForgotpasswordBack.setOnClickListener(this);
        tvForgotpasswordGetCode.setOnClickListener(this);
        rlForgotpasswordConf.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvForgotpasswordTitle.setText(getStr(R.string.forget_passw));
        tvForgotpasswordCof.setText(getStr(R.string.submitted));
        llForgotpasswordRegis.setVisibility(View.GONE);
        tvForgotpasswordGetCode.setText(getStr(R.string.get_verification_code));
        // Only the new-password field gets the watcher; the confirmation field is compared as
        // typed in resetPassword.
        etForgotpasswordPassword.addTextChangedListener(new PasswordTextWatcher(etForgotpasswordPassword));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_forgotpassword_get_code) {
            getCode();
        } else if (v.getId() == R.id.iv_forgotpassword_back) {
            finish();
        } else if (v.getId() == R.id.rl_forgotpassword_conf) {
            resetPassword();
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Resetting here means a chain started by an earlier request restarts from 60 once the new
        // request succeeds.
        countdown = 60;
        username = etForgotpasswordPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.phone_number_not_empty));
        } else {
            // The button is not disabled until the server replies with "200", so taps made before
            // the reply can send further requests.
            RollerSkatesService.captcha(ParamsHelper.buildCaptchaParams(username, CODETYPE), new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                    BaseResult baseResult = (BaseResult) httpResult.getOb();
                    captchaResult(baseResult);
                }

                @Override
                public void onError(String s, Throwable throwable) {
                    failureResult(throwable);
                }
            });
        }
    }


    /**
     * 获取验证码返回数据
     *
     * @param baseResult
     */
    private void captchaResult(BaseResult baseResult) {
        // Only the string "200" counts as success; any other code shows the server's errmsg and
        // leaves the button usable.
        if (baseResult.errcode.equals("200")) {
            showToast(getStr(R.string.send_verification_code));
            setCountDown();
            tvForgotpasswordGetCode.setEnabled(false);
        } else {
            showToast(baseResult.errmsg);
        }
    }

    private void setCountDown() {
        // Every tick is posted with this activity as its token, so clearing the token first keeps
        // at most one pending tick in the chain.
        App.getHandler().removeCallbacksAndMessages(this);
        // postAtTime with uptime + 1000 runs the tick about one second later. Each tick shows the
        // current value and then decrements, so from 60 the label reads 60, 59, … 1, and on the
        // tick that takes countdown to 0 the button is re-enabled and its label restored, about 60
        // seconds after the start.
        App.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                tvForgotpasswordGetCode.setText(String.valueOf(countdown));
                tvForgotpasswordGetCode.setTextColor(getResources().getColor(R.color.get_version_code));
                countdown--;
                if (countdown == 0) {
                    tvForgotpasswordGetCode.setEnabled(true);
                    tvForgotpasswordGetCode.setText(getStr(R.string.get_verification_code_));
                    tvForgotpasswordGetCode.setTextColor(getResources().getColor(R.color.get_version_code));
                } else {
                    setCountDown();
                }
            }
        }, this, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the shared handler no longer runs code that touches this
        // destroyed activity's views.
        App.getHandler().removeCallbacksAndMessages(this);
    }

    //重置密码
    private void resetPassword() {
        username = etForgotpasswordPhoneNumber.getText().toString().trim();
        password = etForgotpasswordPassword.getText().toString().trim();
        String captcha = etForgotpasswordVerificationCode.getText().toString().trim();
        // The checks run in a fixed order: empty fields first, then a minimum length of 6, then
        // the confirmation match. Only the first failing check is reported.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            showToast(getStr(R.string.phone_number_verification_code_password));
        } else if (password.length() < 6) {
            showToast(getStr(R.string.password_length_between));
        } else {
            String strConfirm = etConfirmPassword.getText().toString().trim();
            // Both values are trimmed, so "abc123 " and "abc123" count as a match.
            if (!password.equals(strConfirm)) {
                showToast(getStr(R.string.new_password_confirmation_password));
                return;
            }
            // The reset reuses the register parameter builder, with the entered captcha and the
            // same CODETYPE as the code request.
            RollerSkatesService.resetPassword(ParamsHelper.buildRegisterParams(username, password, captcha, CODETYPE), new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult httpResult) {
                    BaseResult baseResult = (BaseResult) httpResult.getOb();
                    resetPasswordResult(baseResult);
                }

                @Override
                public void onError(String s, Throwable throwable) {
                    failureResult(throwable);
                }
            });

        }
    }

    /**
     * 提交失败
     *
     * @param throwable
     */
    private void failureResult(Throwable throwable) {
        showToast(getStr(R.string.submission_failed));
    }

    private void resetPasswordResult(BaseResult baseResult) {
        if (baseResult.errcode.equals("200")) {
            showToast(getStr(R.string.reset_password_success));
            // Stores the phone number and the new password under the "username" and "password"
            // preference keys before closing the screen.
            PreferencesUtil.putString(getApplicationContext(), "username", username);
            PreferencesUtil.putString(getApplicationContext(), "password", password);
            finish();
        } else {
            showToast(baseResult.errmsg);
        }
    }
}
