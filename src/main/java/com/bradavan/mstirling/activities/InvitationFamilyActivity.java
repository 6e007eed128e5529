/*
 * Sends an SMS invitation to a typed phone number for the device whose serial is stored under
 * "serial_no" in preferences. The back button closes the screen. The send button checks that the
 * trimmed number is not empty, builds request parameters with ParamsHelper, adds the action name,
 * and calls RollerSkatesService. When the server replies with errcode "200", the screen shows a
 * success toast and closes. Otherwise it shows the server's message, and network errors go to
 * failure.
 */
package com.bradavan.mstirling.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PasswordTextWatcher;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import java.util.Map;

public class InvitationFamilyActivity extends SupperActivity implements View.OnClickListener {

    protected ImageView ivInvitationBack;
    protected TextView tvInvitationSend;
    protected EditText etInvitationNumber;
    private String serial_no;

    @Override
    protected void initData() {
        etInvitationNumber.addTextChangedListener(new PasswordTextWatcher(etInvitationNumber));
        // Falls back to "" when no serial has been stored.
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
    }

    @Override
    protected void initListener() {
        ivInvitationBack.setOnClickListener(this);
        tvInvitationSend.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        ivInvitationBack = (ImageView) findViewById(R.id.iv_invitation_back);
        tvInvitationSend = (TextView) findViewById(R.id.tv_invitation_send);
        etInvitationNumber = (EditText) findViewById(R.id.et_invitation_number);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invitation_family;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_invitation_back) {
            finish();
        } else if (view.getId() == R.id.tv_invitation_send) {
            proformRequest();
        }
    }

    private void proformRequest() {
        String number = etInvitationNumber.getText().toString().trim();
        // A number of only spaces becomes empty after trim and is rejected with a toast.
        if (TextUtils.isEmpty(number)) {
            showToast(getStr(R.string.invitation_number_empty));
        } else {
            Map<String, String> params = ParamsHelper.buildSetDeviceInfo(serial_no, "phone", number);
            // Added after buildSetDeviceInfo, so this action value is the one sent, replacing any
            // existing "action" entry.
            params.put("action", "send_invitation_sms");
            RollerSkatesService.sendInvitationSms(params, new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult result) {
                    // The success payload is expected to be a BaseResult, and the cast fails
                    // otherwise.
                    sendInvitationSmsResult((BaseResult) result.getOb());
                }

                @Override
                public void onError(String strResult, Throwable throwable) {
                    failure(throwable);
                }
            });
        }
    }

    private void sendInvitationSmsResult(BaseResult baseResult) {
        // errcode is compared as a string. Any value other than "200" shows errmsg and leaves the
        // screen open so the number can be corrected.
        if (baseResult.errcode.equals("200")){
            showToast(getStr(R.string.invite_success));
            finish();
        }else {
            showToast(baseResult.errmsg);
        }
    }

}
