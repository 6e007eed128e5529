/*
 * Controls a lamp's on or off state and its four modes for the device whose serial number is saved
 * in preferences. initData reads the saved mode from the matching User record and redraws the
 * screen from it. A tap on a mode button or the power icon first sets lightType and then calls
 * proformRequest, which sends that value to the server and redraws only after errcode "200".
 * proformOpen and the setType methods both write lightType back to the User record, so the stored
 * mode follows the screen.
 */
package com.bradavan.mstirling.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

/**
 * Lamp mode screen. lightType 0 means off, and 1 to 4 are the four mode buttons. The current mode is
 * kept in light_type of the user stored under the saved serial_no.
 */
public class DazzleColourLampActivity extends SupperActivity implements View.OnClickListener {

    protected ImageView dazzleColourBackIv;
    protected TextView dazzleColourTvOpen, dazzleColourNoTv;
    protected ImageView dazzleColourNoIv;
    /**
     * True while the lamp shows as on; it is only changed together with a proformOpen call.
     */
    private boolean isopen;
    protected TextView dazzleColourOne;
    protected TextView dazzleColourTow;
    protected TextView dazzleColourThree;
    protected TextView dazzleColourFour;
    private int lightType;
    private String serial_no;
    private User user;
    protected TextView dazzleColouroff;

    public DazzleColourLampActivity() {
        isopen = false;
        lightType = 0;
    }

    @Override
    protected void initData() {

        // The serial number selects both the User record read here and the device sent in each
        // request; "" is used when none is saved.
        serial_no = PreferencesUtil.getString(this, "serial_no", "");

        user = User.getUserById(serial_no);
        // 获取主灯当前类型
        if (TextUtils.isEmpty(user.light_type))
            lightType = 0;
        else
            lightType = Integer.parseInt(user.light_type);

        // proformOpen runs on both paths. It sets the power icon and writes the current lightType
        // before a mode button is highlighted.
        if (lightType == 0) {
            isopen = false;
            proformOpen();
        } else {
            isopen = true;
            proformOpen();
            if (lightType == 1)
                setTypeOne();
            else if (lightType == 2)
                setTypeTwo();
            else if (lightType == 3)
                setTypeThree();
            else if (lightType == 4)
                setTypeFour();
        }

    }

    private void proformRequest() {

        // Sends the value lightType holds at call time as "type". The screen changes only after the
        // server answers with errcode 200.
        RollerSkatesService.deviceSetLightType(ParamsHelper.buildSetDeviceInfo(serial_no, "type", String.valueOf(lightType)), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult baseResult = (BaseResult) result.getOb();
                if (baseResult.errcode.equals("200")) {
                    // All four buttons are reset first, so that only the button for the new lightType
                    // stays highlighted.
                    setBackground();

                    // A confirmed lightType 0 switches the screen to the off state, any other to the on
                    // state.
                    if (lightType == 0) {
                        isopen = false;
                        proformOpen();
                    } else {
                        isopen = true;
                        proformOpen();
                        if (lightType == 1)
                            setTypeOne();
                        else if (lightType == 2)
                            setTypeTwo();
                        else if (lightType == 3)
                            setTypeThree();
                        else if (lightType == 4)
                            setTypeFour();

                        // The toast text is "模式" followed by the number, so mode 2 shows "模式2";
                        // turning the lamp off shows no toast.
                        showToast("模式" + lightType);
                    }
                } else {
                    showToast(baseResult.errmsg);
                }
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast("修改失败, 请查看网络是否打开");
            }
        });

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.dazzle_colour_back_iv) {

            finish();
        } else if (view.getId() == R.id.dazzle_colour_one) {

            lightType = 1;
            proformRequest();
        } else if (view.getId() == R.id.dazzle_colour_tow) {
            lightType = 2;
            proformRequest();

        } else if (view.getId() == R.id.dazzle_colour_three) {
            lightType = 3;
            proformRequest();

        } else if (view.getId() == R.id.dazzle_colour_four) {
            lightType = 4;
            proformRequest();

        } else if (view.getId() == R.id.dazzle_colour_no_iv) {
            // After the lamp is turned off, proformOpen saves "0" to user.light_type, so the next
            // tap on the power icon requests mode 1.
            if (isopen) // 开启状态, 请求类型0
                lightType = 0;
            else if (user.light_type == null || user.light_type.equals("0")) // 未开启状态, 数据库没类型，就请求模式1
                lightType = 1;
            else // 其他状态，读取数据库的类型，请求当前开启模式
                lightType = Integer.parseInt(user.light_type);

            proformRequest();
        }
    }

    /**
     * Each setType method highlights one button and saves its mode; it does not reset the others,
     * so callers run setBackground first when another button may still be lit.
     */
    private void setTypeFour() {

        dazzleColourFour.setBackgroundResource(R.drawable.dazzle_colour_bg_no);
        dazzleColourFour.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        lightType = 4;
        user.light_type = String.valueOf(lightType);
        user.save();
    }

    private void setTypeThree() {

        dazzleColourThree.setBackgroundResource(R.drawable.dazzle_colour_bg_no);
        dazzleColourThree.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        lightType = 3;
        user.light_type = String.valueOf(lightType);
        user.save();
    }

    private void setTypeTwo() {

        dazzleColourTow.setBackgroundResource(R.drawable.dazzle_colour_bg_no);
        dazzleColourTow.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        lightType = 2;
        user.light_type = String.valueOf(lightType);
        user.save();
    }

    private void setTypeOne() {

        dazzleColourOne.setBackgroundResource(R.drawable.dazzle_colour_bg_no);
        dazzleColourOne.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        lightType = 1;
        user.light_type = String.valueOf(lightType);
        user.save();
    }

    /**
     * Shows the on or off state from isopen and then saves lightType to the user record.
     */
    private void proformOpen() {
        if (isopen) {
            dazzleColourNoIv.setImageDrawable(getResources().getDrawable(R.mipmap.light_open));
            dazzleColourTvOpen.setText("已开启");
            dazzleColourNoTv.setVisibility(View.VISIBLE);
            dazzleColouroff.setVisibility(View.GONE);
        } else {
            dazzleColourNoIv.setImageDrawable(getResources().getDrawable(R.mipmap.light_off));
            // Turning off clears every mode highlight and forces lightType to 0, so the save below
            // stores "0".
            setBackground();
            dazzleColourTvOpen.setText("未开启");
            dazzleColouroff.setVisibility(View.VISIBLE);
            dazzleColourNoTv.setVisibility(View.GONE);
            lightType = 0;
        }
        // Saving here on both branches keeps user.light_type equal to the mode now shown.
        user.light_type = String.valueOf(lightType);
        user.save();
    }

    /**
     * Puts all four mode buttons in their unselected look.
     */
    private void setBackground() {
        dazzleColourOne.setBackgroundResource(R.drawable.dazzle_colour_bg_off);
        dazzleColourOne.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_off));
        dazzleColourTow.setBackgroundResource(R.drawable.dazzle_colour_bg_off);
        dazzleColourTow.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_off));
        dazzleColourThree.setBackgroundResource(R.drawable.dazzle_colour_bg_off);
        dazzleColourThree.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_off));
        dazzleColourFour.setBackgroundResource(R.drawable.dazzle_colour_bg_off);
        dazzleColourFour.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_off));
    }

    @Override
    protected void initView() {
        dazzleColourBackIv = (ImageView) findViewById(R.id.dazzle_colour_back_iv);
        dazzleColourTvOpen = (TextView) findViewById(R.id.dazzle_colour_tv_open);
        dazzleColourNoIv = (ImageView) findViewById(R.id.dazzle_colour_no_iv);
        dazzleColourNoTv = (TextView) findViewById(R.id.dazzle_colour_no_tv);
        dazzleColourOne = (TextView) findViewById(R.id.dazzle_colour_one);
        dazzleColourTow = (TextView) findViewById(R.id.dazzle_colour_tow);
        dazzleColourThree = (TextView) findViewById(R.id.dazzle_colour_three);
        dazzleColourFour = (TextView) findViewById(R.id.dazzle_colour_four);
        dazzleColouroff = (TextView) findViewById(R.id.dazzle_colour_off_tv);

    }

    @Override
    protected void initListener() {
        dazzleColourBackIv.setOnClickListener(this);
        dazzleColourOne.setOnClickListener(this);
        dazzleColourTow.setOnClickListener(this);
        dazzleColourThree.setOnClickListener(this);
        dazzleColourFour.setOnClickListener(this);
        // dazzleColouroff and dazzleColourNoTv get no listener; only the power icon toggles the
        // lamp.
        dazzleColourNoIv.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dazzle_colour_lamp;
    }
}
