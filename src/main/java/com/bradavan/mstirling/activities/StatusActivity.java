/*
 * Lets the user pick or type a family identity and saves it to the server. Six preset buttons each
 * fill the edit box and move a single highlight, which is tracked by selectedButton (1 dad through
 * 6 grandmother) and redrawn by setBackgroundAndColor. The confirm area sends the trimmed box text
 * through RollerSkatesService.setUserInfo under the key "identity". On code "200" the value is
 * written to the local User row and returned to the caller; any other code shows the server
 * message as a toast. SupperActivity.onCreate calls initView, initListener and initData in that
 * order, so the views are bound before they are used.
 */
package com.bradavan.mstirling.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

public class StatusActivity extends SupperActivity implements View.OnClickListener {

    /**
     * View references filled in by initView; each stays null until SupperActivity.onCreate calls
     * it.
     */
    protected ImageView ivSelectStatusBack;
    private EditText edSelectStatus;
    protected Button btSelectDad;
    protected Button btSelectMother;
    protected Button btSelectGranddad;
    protected Button btSelectGrandma;
    protected Button btSelectGrandpa;
    protected Button btSelectGrandmother;
    protected RelativeLayout rlSelectStatusConf;
    protected TextView tvSelectStatus;
    protected TextView tvSelectStatusConf;
    /**
     * Number of the highlighted preset, 1 dad to 6 grandmother, matching the cases in
     * setBackgroundAndColor; it starts at 1 because initData highlights dad.
     */
    protected int selectedButton = 1;

    @Override
    protected void initData() {
        // The default selection is father, which matches selectedButton = 1. The cursor is placed at the
        // end of the text.
        userIdentity = getStr(R.string.father);
        tvSelectStatusConf.setText(getStr(R.string.preservation));
        // Dad is highlighted directly here, without the helper, since no button has been
        // highlighted yet.
        btSelectDad.setTextColor(getResources().getColor(R.color.white));
        btSelectDad.setBackgroundResource(R.mipmap.id_bg_sel);
        edSelectStatus.setText(userIdentity);
        edSelectStatus.setSelection(userIdentity.length());
    }


    @Override
    public void onClick(View view) {

        // Each preset branch keeps the same order: set userIdentity, show it in the box with the
        // cursor at the end, move the highlight, then record the new number.
        if (view.getId() == R.id.iv_select_status_back) {
            finish();
        } else if (view.getId() == R.id.bt_select_dad) {

            userIdentity = getStr(R.string.father);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());

            setBackgroundAndColor(btSelectDad, selectedButton);
            // The highlight is applied again after the helper.
            btSelectDad.setTextColor(getResources().getColor(R.color.white));
            btSelectDad.setBackgroundResource(R.mipmap.id_bg_sel);
            // selectedButton changes only after the helper call, because the helper needs the old value to
            // reset the previous button.
            selectedButton = 1;
        } else if (view.getId() == R.id.bt_select_mother) {

            userIdentity = getStr(R.string.mother);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());

            // Example: with selectedButton 1, tapping mother resets dad to id_bg with black text,
            // highlights mother, then stores 2. Tapping mother again resets mother and highlights
            // it at once, so it stays selected.
            setBackgroundAndColor(btSelectMother, selectedButton);
            selectedButton = 2;
        } else if (view.getId() == R.id.bt_select_granddad) {

            userIdentity = getStr(R.string.grandpa);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());

            setBackgroundAndColor(btSelectGranddad, selectedButton);
            selectedButton = 3;
        } else if (view.getId() == R.id.bt_select_grandma) {

            userIdentity = getStr(R.string.grandma);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());

            setBackgroundAndColor(btSelectGrandma, selectedButton);
            selectedButton = 4;
        } else if (view.getId() == R.id.bt_select_grandpa) {

            userIdentity = getStr(R.string.grandpa_);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());

            setBackgroundAndColor(btSelectGrandpa, selectedButton);
            selectedButton = 5;
        } else if (view.getId() == R.id.bt_select_grandmother) {

            userIdentity = getStr(R.string.grandma_);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());

            setBackgroundAndColor(btSelectGrandmother, selectedButton);
            selectedButton = 6;
        } else if (view.getId() == R.id.rl_select_status_conf) {

            // The box text replaces any preset value, so whatever the user edits in the box is
            // what gets saved.
            userIdentity = edSelectStatus.getText().toString().trim();
            // Checks the trimmed text: a value of spaces only counts as empty, and a 20-character
            // value passes while 21 is rejected before any request is sent.
            if (TextUtils.isEmpty(userIdentity)) {
                showToast(getStr(R.string.identity_cannot_be_empty));
            } else if(userIdentity.length() > 20){
                showToast(getStr(R.string.identity_within));
            } else {

                // Sends only the identity field; success goes to setUserResult, and errors go to
                // the inherited failure toast.
                RollerSkatesService.setUserInfo(ParamsHelper.buildSetUserInfo("identity", userIdentity),
                        new RollerSkatesService.ServiceCallBack() {
                            @Override
                            public void onSuccess(RollerSkatesService.HttpResult result) {
                                BaseResult baseResult = (BaseResult)result.getOb();
                                setUserResult(baseResult);
                            }

                            @Override
                            public void onError(String strResult, Throwable throwable) {
                                failure(throwable);
                            }
                        });
            }
        }
    }

    private void setUserResult(BaseResult baseResult) {
        // Runs in the setUserInfo success callback; only errcode "200" is treated as saved.
        if(baseResult.errcode.equals("200")){
            User currentUser = App.getInstance().getCurrentUser();
            // Reloads the stored row for the current uid instead of editing the in-memory current
            // user, then saves the identity on that row.
            User user = User.getUserById(currentUser.uid);
            user.identity = userIdentity;

            user.save();

            Intent intent = new Intent();
            intent.putExtra("account", userIdentity);
            // -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller has to check for
            // -2 to read the "account" extra.
            setResult(-2, intent);
            finish();
        }else{
            showToast(baseResult.errmsg);
        }
    }

    /**
     * Holds the identity last chosen or confirmed; the success callback reads it when the response
     * arrives, after the confirm click has set it to the trimmed box text.
     */
    private String userIdentity;

    /**
     * Restores the plain look of button number previousButton (1 dad … 6 grandmother), then
     * highlights selected. Any other previousButton leaves the other buttons unchanged.
     */
    private void setBackgroundAndColor(Button selected, int previousButton) {
        switch (previousButton) {
            case 1:
                btSelectDad.setBackgroundResource(R.mipmap.id_bg);
                btSelectDad.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                btSelectMother.setBackgroundResource(R.mipmap.id_bg);
                btSelectMother.setTextColor(getResources().getColor(R.color.black));
                break;
            case 3:
                btSelectGranddad.setBackgroundResource(R.mipmap.id_bg);
                btSelectGranddad.setTextColor(getResources().getColor(R.color.black));
                break;
            case 4:
                btSelectGrandma.setBackgroundResource(R.mipmap.id_bg);
                btSelectGrandma.setTextColor(getResources().getColor(R.color.black));
                break;
            case 5:
                btSelectGrandpa.setBackgroundResource(R.mipmap.id_bg);
                btSelectGrandpa.setTextColor(getResources().getColor(R.color.black));
                break;
            case 6:
                btSelectGrandmother.setBackgroundResource(R.mipmap.id_bg);
                btSelectGrandmother.setTextColor(getResources().getColor(R.color.black));
                break;
            default:
                break;
        }

        // The highlight is applied last, so when previousButton names the same button as selected,
        // that button ends up highlighted.
        selected.setTextColor(getResources().getColor(R.color.white));
        selected.setBackgroundResource(R.mipmap.id_bg_sel);
    }

    @Override
    protected void initListener() {
        // All presets, the back icon and the confirm layout share one onClick, which dispatches on
        // the view id.
        ivSelectStatusBack.setOnClickListener(this);
        btSelectDad.setOnClickListener(this);
        btSelectMother.setOnClickListener(this);
        btSelectGranddad.setOnClickListener(this);
        btSelectGrandma.setOnClickListener(this);
        btSelectGrandpa.setOnClickListener(this);
        btSelectGrandmother.setOnClickListener(this);
        rlSelectStatusConf.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        ivSelectStatusBack = (ImageView) findViewById(R.id.iv_select_status_back);
        edSelectStatus = (EditText) findViewById(R.id.ed_select_status);
        btSelectDad = (Button) findViewById(R.id.bt_select_dad);
        btSelectMother = (Button) findViewById(R.id.bt_select_mother);
        btSelectGranddad = (Button) findViewById(R.id.bt_select_granddad);
        btSelectGrandma = (Button) findViewById(R.id.bt_select_grandma);
        btSelectGrandpa = (Button) findViewById(R.id.bt_select_grandpa);
        btSelectGrandmother = (Button) findViewById(R.id.bt_select_grandmother);
        rlSelectStatusConf = (RelativeLayout) findViewById(R.id.rl_select_status_conf);
        // tvSelectStatusConf is bound here so that initData can set its label.
        tvSelectStatusConf = (TextView) findViewById(R.id.tv_select_status_conf);
    }

    @Override
    protected int getLayoutId() {
        // SupperActivity.onCreate inflates this layout before initView looks up the views.
        return R.layout.activity_select_status;
    }
}
