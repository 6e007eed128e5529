/*
 * Lets the user pick or type a family identity and send it to the server in one of two modes. A
 * preset button copies its label into the edit box, and the confirm row sends whatever the box
 * holds. initData sets the mode: when the setbaby extra is 4, the text is sent as the device
 * relation for the stored serial number and handed back to the caller. Otherwise it is saved as
 * the account's identity, both on the server and in the local User record, before moving on.
 * selectedButton records which of the six presets is highlighted, so the next press can clear it.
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
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import java.util.Map;

/**
 * 选择人员身份界面
 */
public class SelectStatusActivity extends SupperActivity implements View.OnClickListener {
    protected ImageView ivSelectStatusBack;
    protected Button btSelectDad;
    protected Button btSelectMother;
    protected Button btSelectGranddad;
    protected Button btSelectGrandma;
    protected Button btSelectGrandpa;
    protected Button btSelectGrandmother;
    private EditText edSelectStatus;
    private String userIdentity;
    protected TextView tvSelectStatus;
    protected RelativeLayout rlSelectStatusConf;
    /**
     * Number 1..6 of the highlighted preset, matching the cases in setBackgroundAndColor; it
     * starts at 1 because initData highlights the dad button.
     */
    protected int selectedButton =1;

    /**
     * These three fields are filled from intent extras in initData and decide the title, the
     * confirm label and which request the confirm row sends.
     */
    boolean isAccountNickName = false;
    boolean isSetBaby = false;
    String strIntent=null;

    @Override
    protected void initData() {
        // An exception while reading the extras is caught and ignored, so every flag not yet set
        // keeps its default and the screen falls back to user-identity mode.
        try{
            isAccountNickName=getIntent().getBooleanExtra("isAccountNickName",false);
            strIntent = getIntent().getStringExtra("intent");
            // Only a setbaby value of exactly 4 turns on device-relation mode; a missing extra
            // reads as 0 and keeps user-identity mode.
            if(getIntent().getIntExtra("setbaby",0)==4){
                isSetBaby=true;
            }
            if(isSetBaby){
                TextView btnTitle = (TextView)findViewById(R.id.tv_select_status_conf);
                if(btnTitle!=null){
                    btnTitle.setText(getStr(R.string.preservation));
                }
            }
        }catch (Exception e){

        }

        if(isAccountNickName){
            setTitle(getStr(R.string.your_nickname));
        }
        // The box starts with the father label and the cursor at its end, matching the highlighted
        // dad button.
        userIdentity = getStr(R.string.father);

        // Highlights dad directly because there is no earlier selection to clear, which keeps the
        // screen consistent with selectedButton = 1.
        btSelectDad.setTextColor(getResources().getColor(R.color.white));
        btSelectDad.setBackgroundResource(R.mipmap.id_bg_sel);

        edSelectStatus.setText(userIdentity);
        edSelectStatus.setSelection(userIdentity.length());
    }

    @Override
    public void onClick(View view) {
        // Back always goes to the equipment list with equipment 0 and closes this screen, in
        // either mode.
        if (view.getId() == R.id.iv_select_status_back) {
            Intent intent = new Intent(this, EquipmentListActivity.class);
            intent.putExtra("equipment", 0);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.bt_select_dad) {
            userIdentity = getStr(R.string.father);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());

            setBackgroundAndColor(btSelectDad,selectedButton);
            btSelectDad.setTextColor(getResources().getColor(R.color.white));
            btSelectDad.setBackgroundResource(R.mipmap.id_bg_sel);

            selectedButton=1;
        } else if (view.getId() == R.id.bt_select_mother) {
            userIdentity = getStr(R.string.mother);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());
            setBackgroundAndColor(btSelectMother,selectedButton);
            selectedButton=2;
        } else if (view.getId() == R.id.bt_select_granddad) {
            userIdentity = getStr(R.string.grandpa);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());
            setBackgroundAndColor(btSelectGranddad,selectedButton);
            selectedButton=3;
        } else if (view.getId() == R.id.bt_select_grandma) {
            userIdentity = getStr(R.string.grandma);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());
            setBackgroundAndColor(btSelectGrandma,selectedButton);
            selectedButton=4;
        } else if (view.getId() == R.id.bt_select_grandpa) {
            userIdentity = getStr(R.string.grandpa_);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());
            setBackgroundAndColor(btSelectGrandpa,selectedButton);
            selectedButton=5;
        } else if (view.getId() == R.id.bt_select_grandmother) {
            userIdentity = getStr(R.string.grandma_);
            edSelectStatus.setText(userIdentity);
            edSelectStatus.setSelection(userIdentity.length());
            setBackgroundAndColor(btSelectGrandmother,selectedButton);
            selectedButton=6;
        } else if (view.getId() == R.id.rl_select_status_conf) {
            // Confirm reads the edit box rather than the last preset, so typed text wins. The
            // trimmed text must be 1 to 20 characters: 20 is sent and 21 only shows a toast.
            userIdentity = edSelectStatus.getText().toString().trim();
            if (TextUtils.isEmpty(userIdentity)) {
                showToast(getStr(R.string.identity_cannot_be_empty));
            } else if(userIdentity.length() > 20) {
                showToast(getStr(R.string.identity_within));
            }else if(isSetBaby){

                // In set-baby mode the relation goes to the device whose serial number
                // SerialNumberActivity stored under serial_no.
                String serial_no = PreferencesUtil.getString(getApplicationContext(),"serial_no","");
                Map<String,String> maps = ParamsHelper.buildSetDeviceInfo(serial_no,"relation",edSelectStatus.getText().toString().trim());
                // The action key is added to the map the builder returns, so it is sent with the
                // other parameters.
                maps.put("action","set_device_info");

                RollerSkatesService.setDeviceInfo(maps, new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult result) {
                        BaseResult baseResult = (BaseResult) result.getOb();
                        // errcode is compared as the string "200". Only then is the text handed
                        // back to the caller; any other code shows the server message and the
                        // screen stays open.
                        if (baseResult.errcode.equals("200")) {
                            showToast(getStr(R.string.successful_modification));
                            saveIdentify();
                        } else {
                            showToast(baseResult.errmsg);
                        }
                    }

                    @Override
                    public void onError(String strResult,Throwable throwable){
                        // On a network error only a toast is shown and nothing is returned to the
                        // caller.
                        showToast(getStr(R.string.modify_failed));
                    }
                });
            }else {
                // User-identity mode sends the identity field; the reply is handled in
                // setUserResult.
                RollerSkatesService.setUserInfo(ParamsHelper.buildSetUserInfo("identity", userIdentity), new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult result) {
                        BaseResult baseResult = (BaseResult) result.getOb();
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

    /**
     * Returns the trimmed box text under the key data with result code -8 and closes, so the
     * caller must check for -8 to read it.
     */
    void saveIdentify(){
        Intent in = new Intent();
        in.putExtra("data",edSelectStatus.getText().toString().trim());
        setResult(-8,in);
        finish();
    }

    /**
     * On "200" the locally stored User matching the current user's uid gets the new identity and
     * is saved, so local data follows the server. Navigation then depends on strIntent: when the
     * intent extra was present it goes to the equipment list, otherwise to ScanningActivity with
     * scanning 0. Any other code only shows the server's errmsg.
     */
    private void setUserResult(BaseResult baseResult) {
        if (baseResult.errcode.equals("200")) {
            User currentUser = App.getInstance().getCurrentUser();
            User user = User.getUserById(currentUser.uid);
            user.identity = userIdentity;
            user.save();
            if(strIntent!=null){
                Intent intent = new Intent(this, EquipmentListActivity.class);
                intent.putExtra("equipment", 0);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(this, ScanningActivity.class);
                intent.putExtra("scanning", 0);
                startActivity(intent);
                finish();
            }
        } else{
            showToast(baseResult.errmsg);
        }
    }

    /**
     * Clears the button whose number is previousButton, then highlights selected. Callers must pass
     * the old selectedButton and update the field afterwards, or the previous button stays
     * highlighted. A previousButton outside 1..6 resets nothing.
     */
    private void setBackgroundAndColor(Button selected, int previousButton) {
        // Reset the previously selected button, then highlight the new one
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
        }

        selected.setTextColor(getResources().getColor(R.color.white));
        selected.setBackgroundResource(R.mipmap.id_bg_sel);
    }

    @Override
    protected void initListener() {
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

        // The presets are hidden in nickname mode. initData reads the flag only after this runs,
        // so the extra is read here.
        if(getIntent().getBooleanExtra("isAccountNickName",false)){
            btSelectDad.setVisibility(View.GONE);
            btSelectMother.setVisibility(View.GONE);
            btSelectGranddad.setVisibility(View.GONE);
            btSelectGrandma.setVisibility(View.GONE);
            btSelectGrandpa.setVisibility(View.GONE);
            btSelectGrandmother.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_status;
    }

}
