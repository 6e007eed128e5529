/*
 * Shows the device's last known position and lets the user share it as a link. initData starts
 * ShareSDK and reads the serial number and the cached "cur_pos" JSON from preferences. It then
 * leaves data either holding a position with both coordinates or set to null, and enables the
 * share button to match. onClick builds the link from data and opens the OnekeyShare dialog.
 * onDestroy stops the SDK that initData started.
 */
package com.bradavan.mstirling.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bradavan.mstirling.result.NewPosition;
import com.bradavan.mstirling.utils.DateUtils;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Shows the device's last known position (the "cur_pos" cache the positioning screen keeps) and
 * shares it as a link, the same link the positioning screen's share row builds. Without a cached
 * position there is nothing to share and the button is disabled.
 */
public class ShareLocaltionActivity extends SupperActivity implements View.OnClickListener {

    protected TextView mTvBack;
    protected TextView mTvPosition;
    protected TextView mTvShare;
    /**
     * Null means there is no usable position. onClick checks this before sharing.
     */
    private NewPosition.DataBean data;
    private String serial_no;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_location;
    }

    @Override
    protected void initView() {
        mTvBack = (TextView) findViewById(R.id.tv_share_location_back);
        mTvPosition = (TextView) findViewById(R.id.tv_share_location_position);
        mTvShare = (TextView) findViewById(R.id.tv_share_location_share);
    }

    @Override
    protected void initListener() {
        mTvBack.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The SDK must be started before onClick opens a share dialog. onDestroy stops it again.
        ShareSDK.initSDK(this);
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
        String strPos = PreferencesUtil.getString(this, "cur_pos", "");
        if (!TextUtils.isEmpty(strPos)) {
            try {
                // The cache holds a whole NewPosition reply, so the position is read from its data
                // part.
                NewPosition p = new Gson().fromJson(strPos, NewPosition.class);
                if (p != null) {
                    data = p.getData();
                }
            } catch (Exception e) {
                // An unreadable cache counts as no position.
            }
        }
        if (data == null || TextUtils.isEmpty(data.getLat()) || TextUtils.isEmpty(data.getLon())) {
            // A position that lacks lat or lon is dropped, so every later check only needs to test
            // data for null.
            data = null;
            mTvPosition.setText(getStr(R.string.share_location_none));
            mTvShare.setEnabled(false);
        } else {
            // The arguments go in the order serial number, longitude, latitude, formatted time,
            // which the string resource must match.
            mTvPosition.setText(getString(R.string.share_location_position, serial_no, data.getLon(), data.getLat(), formatTime(data.getTime())));
            mTvShare.setEnabled(true);
        }
    }

    /**
     * A 10-digit time is in seconds, anything longer in milliseconds, as the home screen reads it.
     */
    private String formatTime(String strTime) {
        try {
            long time = Long.parseLong(strTime);
            if (strTime.length() == 10) {
                time = time * 1000;
            }
            return DateUtils.getFormatdate("yyyy.MM.dd HH:mm", time);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share_location_back) {
            finish();
        } else if (v.getId() == R.id.tv_share_location_share && data != null) {
            double lat = 0;
            double lng = 0;
            try {
                lat = Double.parseDouble(data.getLat());
                lng = Double.parseDouble(data.getLon());
            } catch (Exception e) {
            }
            // With %f, each coordinate takes six decimals. For example, 22.5 becomes "22.500000".
            String strHttp = String.format("http://device.example/sharelocation.php?lat=%f&lng=%f", lat, lng);

            OnekeyShare onshare = new OnekeyShare();
            onshare.disableSSOWhenAuthorize();
            onshare.setTitle(getStr(R.string.share_location_title));
            // The shared text is exactly what the screen shows.
            onshare.setText(mTvPosition.getText().toString());
            // The same link is set as the title link, site link and content link, so each platform
            // finds it in whichever field it reads.
            onshare.setTitleUrl(strHttp);
            onshare.setSiteUrl(strHttp);
            onshare.setUrl(strHttp);
            onshare.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    showToast(getStr(R.string.share_success));
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    showToast(getStr(R.string.share_failure));
                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            onshare.show(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }
}
