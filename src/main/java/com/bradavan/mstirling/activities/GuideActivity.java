package com.bradavan.mstirling.activities;

import android.view.View;
import android.widget.TextView;

import com.bradavan.smartshoe.R;

/**
 * First-run guide, shown once after installing (SplashActivity clears "is_first" before starting
 * it). It lists what the app does; its button opens the login screen and closes the guide.
 */
public class GuideActivity extends SupperActivity implements View.OnClickListener {

    protected TextView mTvGuideStart;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        mTvGuideStart = (TextView) findViewById(R.id.tv_guide_start);
    }

    @Override
    protected void initListener() {
        mTvGuideStart.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_guide_start) {
            startNewActivity(LoginActivity_.class, true);
        }
    }
}
