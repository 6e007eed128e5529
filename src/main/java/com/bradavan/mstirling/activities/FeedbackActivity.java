/*
 * Collects a feedback message and a contact entry, requires both to be non-empty, and submits them
 * through RollerSkatesService. An errcode of "200" thanks the user and closes the screen. Any
 * other code shows the server's message, and a network or request failure shows
 * R.string.content_expression.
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
import com.bradavan.smartshoe.R;

public class FeedbackActivity extends SupperActivity implements View.OnClickListener {


    private static final String TAG = "FeedbackActivity";
    protected ImageView mFeedbackBackIv;
    protected EditText mFeedbackGetEt;
    protected EditText mFeedbackGetNumber;
    protected TextView mFeedbackSubmit;


    @Override
    protected void initData() {
        // Attaches a PasswordTextWatcher to the contact field; the filtering it applies is defined
        // in that class.
        mFeedbackGetNumber.addTextChangedListener(new PasswordTextWatcher(mFeedbackGetNumber));
        // Lets the feedback field wrap across several lines.
        mFeedbackGetEt.setSingleLine(false);
    }

    @Override
    protected void initListener() {
        mFeedbackBackIv.setOnClickListener(this);
        mFeedbackSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_back_iv) {
            finish();
        } else if (v.getId() == R.id.feedback_submit) {
            // Both values are trimmed, so input made only of whitespace counts as empty and is
            // rejected.
            final String feedBack = mFeedbackGetEt.getText().toString().trim();
            final String feedBackNumber = mFeedbackGetNumber.getText().toString().trim();
            // The feedback text is checked before the contact, so only one toast appears and it
            // names the first missing field.
            if (TextUtils.isEmpty(feedBack)) {
                showToast(getStr(R.string.feedback_information_can_ot_be_empty));
            } else if (TextUtils.isEmpty(feedBackNumber)) {
                showToast(getStr(R.string.contact_can_not_empty));
            } else {
                RollerSkatesService.feedback(ParamsHelper.buildFeedbackParams(feedBack, feedBackNumber), new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult result) {
                        BaseResult baseResult = (BaseResult) result.getOb();
                        feedbackResult(baseResult);
                    }

                    @Override
                    public void onError(String strResult, Throwable throwable) {
                        showToast(getStr(R.string.content_expression));
                    }
                });
            }
        }
    }

    private void feedbackResult(BaseResult baseResult) {
        // Success closes the screen right after the toast; on failure the screen stays open with
        // the input kept for another try.
        if (baseResult.errcode.equals("200")) {
            showToast(getStr(R.string.thank_you));
            finish();
        } else {
            showToast(baseResult.errmsg);
        }
    }

    @Override
    public void failure(Throwable throwable) {
        // Shows the same message as the request's onError and does not call the superclass
        // handler.
        showToast(getStr(R.string.content_expression));
    }

    @Override
    protected void initView() {
        mFeedbackBackIv = (ImageView) findViewById(R.id.feedback_back_iv);
        mFeedbackGetEt = (EditText) findViewById(R.id.feedback_get_et);
        mFeedbackGetNumber = (EditText) findViewById(R.id.feedback_get_number);
        mFeedbackSubmit = (TextView) findViewById(R.id.feedback_submit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
