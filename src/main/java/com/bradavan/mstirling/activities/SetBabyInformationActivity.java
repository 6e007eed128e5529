/*
 * Edits one field of the device record, chosen by the integer extra "setbaby": 1 nickname, 2
 * height, 3 weight, 4 relation. initData shows the controls for that field and sets fieldKey. The
 * save button goes through proformSave to a per-field method, and each of these calls
 * proformResult to send the value. On a "200" reply, proformBackData returns the value to the
 * caller under a per-field result code, proformDataBase writes it into the local User, and the
 * screen closes. Height and weight share one ruler, whose listener writes both fields.
 */
package com.bradavan.mstirling.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.mstirling.view.ScaleRulerView;
import com.bradavan.smartshoe.R;

import java.util.ArrayList;
import java.util.Map;

public class SetBabyInformationActivity extends SupperActivity implements View.OnClickListener,ScaleRulerView.OnValueChangeListener {

    protected ImageView setBabyBackIv;
    protected TextView setBabyTitle;
    protected TextView setBabySave;
    protected EditText setBabyName;
    protected LinearLayout setBabyNameShow;
    private ImageView setBabyIcon;
    private RelativeLayout setBabyWeight;
    private WheelPicker wp_weight;
    private RelativeLayout rlSetbayInformationScal;
    private ScaleRulerView scalSetBabyHight;
    private TextView tvSetbabyInformation;
    private ImageView setbabyBottom;
    private TextView setbabyInformationTvcm;

    private String name;
    private Intent in;
    /**
     * Which field is edited, read from the "setbaby" extra. An absent extra gives 0, which matches
     * no case, so nothing is set up and save does nothing.
     */
    private int code;
    private ArrayList<String> listDay;
    private ArrayList<String> listMonth;
    private ArrayList<String> listYear;
    private String serial_no;
    private User user;
    private String fieldKey = null;
    /**
     * mHeight and weight are written only by onValueChange; the save methods send whichever one
     * matches code.
     */
    private  int mHeight;
    private int weight;
    /**
     * Starting ruler value; cases 2 and 3 replace it from the stored record before the ruler is
     * set up.
     */
    private float mValue = 60;

    @Override
    protected void initData() {
        // Uses views found in initView, so initView must already have run.
        code = getIntent().getIntExtra("setbaby", 0);
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
        // The record is looked up by the saved serial number, which is also passed to
        // buildSetDeviceInfo with every change.
        user = User.getUserById(serial_no);

        // fieldKey is the key sent to the server with the new value, and it also selects which local
        // column proformDataBase updates.
        switch (code) {
            case 1:
                setBabyTitle.setText(getStr(R.string.modified_nickname));
                setBabyNameShow.setVisibility(View.VISIBLE);
                setBabyIcon.setVisibility(View.VISIBLE);
                fieldKey = "nickname";
                // Fills the edit box with the stored nickname; the relation case leaves the box
                // empty.
                if (setBabyName != null && user != null) {
                    setBabyName.setText(user.nickname);
                }
                break;
            case 2:
                setBabyTitle.setText(getStr(R.string.modify_height));
                rlSetbayInformationScal.setVisibility(View.VISIBLE);
                mValue = user.height;
                scalSetBabyHight.initViewParam(mValue,180,60);
                fieldKey = "height";
                break;
            case 3:
                setBabyTitle.setText(getStr(R.string.modify_weight));
                rlSetbayInformationScal.setVisibility(View.VISIBLE);
                // Weight reuses the height ruler layout, so it relabels the unit as kg and hides
                // the bottom image; case 2 keeps the layout's own label.
                setbabyBottom.setVisibility(View.INVISIBLE);
                setbabyInformationTvcm.setText("kg");
                mValue = user.weight;
                scalSetBabyHight.initViewParam(mValue,80,20);
                fieldKey = "weight";
                break;
            case 4:
                setBabyTitle.setText(getStr(R.string.modified_identify));
                setBabyNameShow.setVisibility(View.VISIBLE);
                setBabyIcon.setVisibility(View.VISIBLE);
                fieldKey = "relation";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set_baby_back_iv) {
            finish();
        } else if (v.getId() == R.id.set_baby_save) {
            proformSave();
        }
    }

    private void proformSave() {
        // code selects the save path, and each path ends in proformResult unless the name check
        // fails first.
        switch (code) {
            case 1:
                saveName();
                break;
            case 2:
                saveHeight();
                break;
            case 3:
                saveWeight();
                break;
            case 4:
                saveIdentify();
                break;
        }
    }

    /**
     * Returns the saved value as the string extra "data". The result code tells the caller which
     * field changed: RESULT_OK (-1) for nickname, -4 for height, -5 for weight and -8 for
     * relation.
     */
    private void proformBackData() {
        in = new Intent();
        switch (code) {
            case 1:
                in.putExtra("data", name);
                setResult(RESULT_OK, in);
                break;
            case 2:
                in.putExtra("data", String.valueOf(mHeight));
                setResult(-4, in);
                break;
            case 3:
                in.putExtra("data", String.valueOf(weight));
                setResult(-5, in);
                break;
            case 4:
                in.putExtra("data", name);
                setResult(-8, in);
                break;
        }
    }

    /**
     * 保存体重
     */
    private void saveWeight() {
        proformResult(String.valueOf(weight));
    }

    /**
     * 保存身高
     */
    private void saveHeight() {
        proformResult(String.valueOf(mHeight));
    }

    /**
     * 修改名称
     */
    private void saveName() {
        name = setBabyName.getText().toString().trim();
        // The trimmed length must be 2 to 15 inclusive. For example, " Tom " trims to "Tom" (3
        // characters) and is sent, while "A" shows the length message and nothing is sent.
        if (name.length() < 2 || name.length() > 15) {
            showToast(getStr(R.string.namelength));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            showToast(getStr(R.string.name_cannot_empty));
        } else {
            proformResult(name);
        }
    }

    /**
     * 修改称呼
     */
    private void saveIdentify() {
        // Same rule as saveName; the accepted text is kept in name so that proformBackData can
        // return it.
        name = setBabyName.getText().toString().trim();
        if (name.length() < 2 || name.length() > 15) {
            showToast(getStr(R.string.namelength));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            showToast(getStr(R.string.name_cannot_empty));
        } else {
            proformResult(name);
        }
    }

    /**
     * Sends only the one field, under key fieldKey. The caller's result and the local record are
     * updated only when errcode is "200". Any other code shows the server's errmsg and leaves the
     * screen open.
     */
    private void proformResult(String data) {
        Map<String, String> maps = ParamsHelper.buildSetDeviceInfo(serial_no, fieldKey, data);
        // The action name is added after the helper builds the map, so every request from this
        // screen carries it.
        maps.put("action", "set_device_info");
        RollerSkatesService.setDeviceInfo(maps, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult baseResult = (BaseResult) result.getOb();
                if (baseResult.errcode.equals("200")) {
                    showToast(getStr(R.string.successful_modification));
                    // setResult has to come before finish for the caller to receive the value.
                    // proformDataBase reads the same name, mHeight and weight fields that were
                    // just sent.
                    proformBackData();
                    proformDataBase();
                    finish();
                } else {
                    showToast(baseResult.errmsg);
                }
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                // On error nothing is stored and the screen stays open, so save can be pressed
                // again.
                showToast(getStr(R.string.modify_failed));
            }
        });
    }

    private void proformDataBase() {
        // Only the nickname, height and weight keys have a branch. For "relation", the value goes
        // back to the caller but is not written to the local record.
        switch (fieldKey) {
            case "nickname":
                user.nickname = name;
                user.save();
                break;
            case "height":
                user.height = mHeight;
                user.save();
                break;
            case "weight":
                user.weight = weight;
                user.save();
                break;
        }

    }

    @Override
    protected void initListener() {
        setBabyBackIv.setOnClickListener(this);
        setBabySave.setOnClickListener(this);
        // Registering here is what keeps mHeight and weight in step with the ruler.
        scalSetBabyHight.setValueChangeListener(this);
    }

    @Override
    protected void initView() {
        setBabyBackIv = (ImageView) findViewById(R.id.set_baby_back_iv);
        setBabyTitle = (TextView) findViewById(R.id.set_baby_title);
        setBabySave = (TextView) findViewById(R.id.set_baby_save);
        setBabyName = (EditText) findViewById(R.id.set_baby_name);
        setBabyNameShow = (LinearLayout) findViewById(R.id.set_baby_name_show);
        setBabyIcon = (ImageView) findViewById(R.id.iv_set_baby_icon);
        setBabyWeight = (RelativeLayout) findViewById(R.id.rl_set_baby_weight);
        wp_weight = (WheelPicker) findViewById(R.id.wheelpicker_weight);
        rlSetbayInformationScal = (RelativeLayout) findViewById(R.id.rl_setbaby_information_scal);
        scalSetBabyHight = (ScaleRulerView) findViewById(R.id.scal_set_baby_height);
        tvSetbabyInformation = (TextView) findViewById(R.id.tv_setbaby_information_height);
        setbabyBottom = (ImageView) findViewById(R.id.iv_setbaby_bottom);
        setbabyInformationTvcm = (TextView) findViewById(R.id.setbaby_information_tvcm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_baby_information;
    }

    @Override
    public void onValueChange(float value) {

        // One ruler serves both the height and weight screens, so both fields take its value,
        // truncated toward zero. For example, 72.6 becomes 72, which is shown in the label and
        // sent on save.
        mHeight = (int) value;
        weight = (int) value ;
        tvSetbabyInformation.setText(String.valueOf((int) value));

    }
}
