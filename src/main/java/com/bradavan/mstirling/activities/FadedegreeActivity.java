/*
 * Shows the about page bundled in the app's assets in a WebView with JavaScript enabled; the back
 * icon closes the screen.
 */
package com.bradavan.mstirling.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bradavan.smartshoe.R;

public class FadedegreeActivity extends SupperActivity implements View.OnClickListener {

    private static final String TAG = "FadedegreeActivity";
    protected ImageView mFadedegreeBackIv;
    protected WebView fadedegreeWeb;


    @Override
    protected void initData() {
        // JavaScript is enabled before loadUrl, so scripts in the local page run when it loads.
        fadedegreeWeb.getSettings().setJavaScriptEnabled(true);
        fadedegreeWeb.loadUrl("file:///android_asset/html/about.html");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fadedegree_back_iv){
            finish();}
    }

    @Override
    protected void initListener() {
        mFadedegreeBackIv.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mFadedegreeBackIv = (ImageView) findViewById(R.id.fadedegree_back_iv);
        fadedegreeWeb = (WebView) findViewById(R.id.fadedegree_web);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fadedegree;
    }


}
