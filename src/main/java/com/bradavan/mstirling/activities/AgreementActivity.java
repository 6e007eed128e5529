/*
 * Shows the service agreement from a bundled HTML asset in a WebView with JavaScript enabled, and
 * closes on the back icon. The SupperActivity hooks supply the layout, find the views, load the
 * page and wire the back button; initData needs initView to have run first because it uses
 * webAgreement.
 */
package com.bradavan.mstirling.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartshoe.R;

public class AgreementActivity extends SupperActivity implements View.OnClickListener {

    protected WebView webAgreement;
    protected ImageView tvAgreementBackIv;
    protected TextView tvAgreementTitle;

    @Override
    protected void initData() {
        webAgreement.getSettings().setJavaScriptEnabled(true);
        // The page is read from the app's assets folder, so no network is needed.
        webAgreement.loadUrl("file:///android_asset/html/clause.html");
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_agreement_back_iv){
            finish();
        }
    }

    @Override
    protected void initListener() {
        tvAgreementBackIv.setOnClickListener(this);
    }

    @Override
    protected void initView() {

        webAgreement = (WebView) findViewById(R.id.web_agreement);
        tvAgreementBackIv = (ImageView) findViewById(R.id.tv_agreement_back_iv);
        tvAgreementTitle = (TextView) findViewById(R.id.tv_agreement_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }
}
