/*
 * Shows a help page bundled in the app assets in a WebView with JavaScript enabled, and closes
 * when the back image is tapped. The three help rows are wired to the same listener, but onClick
 * acts only on the back image's id, so clicks on them do nothing here.
 */
package com.bradavan.mstirling.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradavan.smartshoe.R;

public class UserHelpActivity extends SupperActivity implements View.OnClickListener {


    protected ImageView ivUseHelpBack;
    protected RelativeLayout rlUserHelpOne;
    protected RelativeLayout rlUserHelpTwo;
    protected RelativeLayout rlUserHelpThree;
    private WebView webview;


    @Override
    protected void initData() {
        // JavaScript is switched on before the load so that scripts in help.html can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("file:///android_asset/html/help.html");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_use_help_back) {
            finish();
        }

    }

    @Override
    protected void initListener() {
        ivUseHelpBack.setOnClickListener(this);
        rlUserHelpOne.setOnClickListener(this);
        rlUserHelpTwo.setOnClickListener(this);
        rlUserHelpThree.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        ivUseHelpBack = ((ImageView) findViewById(R.id.iv_use_help_back));
        rlUserHelpOne = ((RelativeLayout) findViewById(R.id.rl_user_help_one));
        rlUserHelpTwo = ((RelativeLayout) findViewById(R.id.rl_user_help_two));
        rlUserHelpThree = ((RelativeLayout) findViewById(R.id.rl_user_help_three));
        // initData uses webview, so this lookup has to happen before initData runs.
        webview = (WebView) findViewById(R.id.webview_user_help);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activit_use_help;
    }

}
