/*
 * Edits either the nickname or the password, depending on the "account" extra. A tap on save first
 * validates the form locally and then calls RollerSkatesService. A successful nickname change
 * updates the database record, returns the name to the caller and finishes. A successful password
 * change clears the saved password and token, signals logout by broadcast and through
 * DeviceDaemonService, and opens the login screen.
 */
package com.bradavan.mstirling.activities;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PasswordTextWatcher;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

public class AccountInformationSettingActivity extends SupperActivity implements View.OnClickListener {

    private static final String TAG = AccountInformationSettingActivity.class.getSimpleName();
    protected ImageView mAccoutSettingBackIv;
    protected TextView mAccountSettitle;
    protected TextView mAccoutSettingSaveTv;
    protected EditText mAccountInformationSettingName;
    protected EditText mAccountInformationSettingOld;
    protected EditText mAccountInformationSettingNew;
    protected EditText mAccountInformationSettingConfirm;
    protected LinearLayout mAccountInformationSettingPassword;
    /**
     * 0 means nickname mode; any other value shows the password form.
     */
    private int mSettingType;
    private Intent resultIntent;
    /**
     * Kept in a field so proformBackData can return it once the asynchronous save succeeds.
     */
    private String name;
    /**
     * Key sent to setUserInfo; it is read only in nickname mode.
     */
    private String fieldName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_information_setting;
    }

    @Override
    protected void initView() {
        mAccoutSettingBackIv = (ImageView) findViewById(R.id.accout_setting_back_iv);
        mAccountSettitle = (TextView) findViewById(R.id.account_settitle);
        mAccoutSettingSaveTv = (TextView) findViewById(R.id.accout_setting_save_tv);
        mAccountInformationSettingName = (EditText) findViewById(R.id.account_information_setting_name);
        mAccountInformationSettingOld = (EditText) findViewById(R.id.account_information_setting_old);
        mAccountInformationSettingNew = (EditText) findViewById(R.id.account_information_setting_new);
        mAccountInformationSettingConfirm = (EditText) findViewById(R.id.account_information_setting_confirm);
        mAccountInformationSettingPassword = (LinearLayout) findViewById(R.id.account_information_setting_password);
    }

    @Override
    protected void initData() {

        // A missing extra defaults to 0, which is nickname mode.
        mSettingType = getIntent().getIntExtra("account", 0);

        if (mSettingType==0){
            mAccountSettitle.setText(getStr(R.string.modified_nickname));
            mAccoutSettingSaveTv.setText(getStr(R.string.preservation));
            fieldName = "nickname";
        }else {
            mAccountSettitle.setText(getStr(R.string.preservation));
            mAccoutSettingSaveTv.setText(getStr(R.string.submit));
            mAccountInformationSettingName.setVisibility(View.GONE);
            mAccountInformationSettingPassword.setVisibility(View.VISIBLE);
            fieldName = "sex";

            passwordShow(mAccountInformationSettingOld, false);
            passwordShow(mAccountInformationSettingNew, false);
            passwordShow(mAccountInformationSettingConfirm, false);

            mAccountInformationSettingOld.addTextChangedListener(new PasswordTextWatcher(mAccountInformationSettingOld));
            mAccountInformationSettingNew.addTextChangedListener(new PasswordTextWatcher(mAccountInformationSettingNew));
            mAccountInformationSettingConfirm.addTextChangedListener(new PasswordTextWatcher(mAccountInformationSettingConfirm));
        }
    }

    /**
     * true shows plain text and false masks it; the cursor is then moved back to the end of any
     * text already entered.
     */
    private void passwordShow(EditText editText, boolean isChecked) {
        editText.setTransformationMethod(true == isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override
    protected void initListener() {
        mAccoutSettingBackIv.setOnClickListener(this);
        mAccoutSettingSaveTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.accout_setting_back_iv){
            finish();
        }else if (v.getId()==R.id.accout_setting_save_tv){
            if (mSettingType==0){
                // The trimmed name must be 2 to 15 characters; for example " ab " becomes "ab" and
                // is accepted, while "a" is rejected.
                name = mAccountInformationSettingName.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    showToast(getStr(R.string.nickname_cannot_be_empty));
                } else if (name.length() < 2 ||name.length() > 15){
                    showToast(getStr(R.string.namelength));
                } else {
                    proformResult(fieldName,name);
                }
            } else {
                // Checks run in order and only the first failure is shown: the old password must
                // match the one saved in preferences, all fields must be filled, the new and
                // confirm fields need at least 6 characters and must match, and the new password
                // must differ from the old.
                String old = mAccountInformationSettingOld.getText().toString().trim();
                String newpassword = mAccountInformationSettingNew.getText().toString().trim();
                String confirm = mAccountInformationSettingConfirm.getText().toString().trim();
                String password = PreferencesUtil.getString(this.getApplicationContext(), "password", "");

                if (!old.equals(password)) {
                    mAccountInformationSettingOld.requestFocus();
                    showToast(getStr(R.string.cur_password_error));
                } else if (TextUtils.isEmpty(old) || TextUtils.isEmpty(newpassword)
                        || TextUtils.isEmpty(confirm)) {
                    showToast(getStr(R.string.password_empty));
                } else if (newpassword.length() < 6 || confirm.length() < 6) {//设置的密码长度不能少于6位
                    showToast(getStr(R.string.password_length));
                } else if (!newpassword.equals(confirm)) {
                    showToast(getStr(R.string.new_password_confirmation_password));
                } else {
                    if (old.equals(newpassword)) {
                        mAccountInformationSettingNew.requestFocus();
                        showToast(getStr(R.string.same_password));
                    } else {
                        // Without a saved username no request is sent; the case is only logged.
                        String userName = PreferencesUtil.getString(this.getApplicationContext(), "username", "");

                        if (userName.equals("")) {
                            Log.d("result", "username == null");
                        } else {
                            proformSetPassword(userName,newpassword);
                        }
                    }
                }
            }
        }
    }

    private void proformSetPassword(String username, String password) {
        // On "200", the in-memory token and the saved password are cleared, so the next start
        // needs a new login. A "kick_out" broadcast with reset_password true is sent, and the
        // daemon's kickout callback runs when both the service and the callback exist.
        RollerSkatesService.changePassword(ParamsHelper.buildChangePasswordParams(username, password), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult baseResult = (BaseResult) result.getOb();
                if (baseResult.errcode.equals("200")) {
                    User user = App.getInstance().getCurrentUser();
                    User storedUser = User.getUserById(user.uid);
                    storedUser.save();

                    user.token = "";
                    PreferencesUtil.putString(AccountInformationSettingActivity.this.getApplicationContext(), "password", "");
                    showToast(getStr(R.string.successful_modification));
                    Intent intent = new Intent("kick_out");
                    intent.putExtra("reset_password",true);
                    sendBroadcast(intent);

                    if (DeviceDaemonService.getInstance() != null) {
                        DeviceDaemonService.iKickOutCallback kickout = DeviceDaemonService.getKickOut();
                        if (kickout != null) kickout.kickout();
                    }
                    startNewActivity(LoginActivity_.class,true);
                } else {
                    showToast(baseResult.errmsg);
                }
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.net_error));
            }
        });
    }

    /**
     * Sends one profile field; on "200" the value is written to the database record's nickname,
     * the result is set, and the screen finishes. Server errors show errmsg, and network errors
     * show a generic save failure.
     */
    private void proformResult(String key,String value) {
        RollerSkatesService.setUserInfo(ParamsHelper.buildSetUserInfo(key, value), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult baseResult = (BaseResult) result.getOb();
                if (baseResult.errcode.equals("200")) {
                    User user = App.getInstance().getCurrentUser();
                    User storedUser = User.getUserById(user.uid);
                    storedUser.nickname = value;
                    storedUser.save();
                    showToast(getStr(R.string.save_success));
                    proformBackData();
                    finish();
                } else {
                    showToast(baseResult.errmsg);
                }
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.save_failed));
            }
        });
    }

    /**
     * Nickname mode returns the trimmed name under "account" with result -1 (RESULT_OK), which
     * AccountInformationActivity shows in its nickname label. Mode 1 sets no result.
     */
    private void proformBackData() {
        resultIntent = new Intent();
        switch (mSettingType) {
            case 0:
                resultIntent.putExtra("account", name);
                setResult(-1, resultIntent);
                break;
            case 1:
                break;
        }
    }
}
