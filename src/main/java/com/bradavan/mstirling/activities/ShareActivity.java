/*
 * Lets the user share an invitation to the app through the ShareSDK one-key share dialog. Each of
 * the two share buttons builds its own OnekeyShare with the app name as title and a fixed
 * invitation text. Each attaches a listener that toasts success or failure, then shows the dialog.
 * The friend button also sets a link, a comment and a site link, while the group button sets only
 * the site link. onDestroy stops the SDK when the screen is destroyed.
 */
package com.bradavan.mstirling.activities;

import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bradavan.smartshoe.R;

import java.util.HashMap;

public class ShareActivity extends SupperActivity implements View.OnClickListener {
    protected View shared2Friend;
    protected View shared2FriendGroup;

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_invitation_back) {
            finish();
        } else if (v.getId() == R.id.shared_to_friend) {
            OnekeyShare onshare = new OnekeyShare();
            onshare.disableSSOWhenAuthorize();
            // The title string is read from the com.qq.mid package's resources rather than this
            // app's R.
            onshare.setTitle(getStr(com.qq.mid.R.string.app_name));
            onshare.setText("邀请你一起使用示例定位鞋");
            onshare.setUrl("http://device.example/app.html");
            onshare.setComment("评论");
            onshare.setSiteUrl("http://xxxxxxxxxxxxxxxxxxxxxxx");
            // Only completion and error give feedback; a cancelled share shows nothing.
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
        } else if (v.getId() == R.id.shared_to_friend_group) {
            // A new OnekeyShare is built per click, so settings from the friend path never carry
            // over to this one.
            OnekeyShare onshare = new OnekeyShare();
            onshare.disableSSOWhenAuthorize();
            onshare.setTitle(getStr(com.qq.mid.R.string.app_name));
            onshare.setText("邀请你一起使用示例定位鞋");
            // Unlike the friend path, this path sets no plain URL or comment, only the site link.
            onshare.setSiteUrl("http://device.example/app.html");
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
    protected void initListener() {
        shared2Friend.setOnClickListener(this);
        shared2FriendGroup.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        shared2Friend = findViewById(R.id.shared_to_friend);
        shared2FriendGroup = findViewById(R.id.shared_to_friend_group);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sharedall;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the share SDK once the activity is destroyed, after the superclass teardown has
        // run.
        ShareSDK.stopSDK(this);
    }
}
