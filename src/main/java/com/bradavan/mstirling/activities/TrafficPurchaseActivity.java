/*
 * Shows the traffic purchase layout with a back button that closes the screen, set up through
 * SupperActivity's initView, initListener and initData order.
 */
package com.bradavan.mstirling.activities;

import android.view.View;
import android.widget.ImageView;

import com.bradavan.smartshoe.R;

/**
 * 流量购买界面
 */
public class TrafficPurchaseActivity extends SupperActivity implements View.OnClickListener {
    private static final String TAG = "TrafficPurchaseActivity";

    protected ImageView mPurchaseBackIv;

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The back image is the only view handled here; clicks from any other id are ignored.
        if (id == R.id.purchase_back_iv) {
            finish();
        }
    }

    @Override
    protected void initListener() {
        mPurchaseBackIv.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mPurchaseBackIv = (ImageView) findViewById(R.id.purchase_back_iv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.traffic_purchase;
    }
}
