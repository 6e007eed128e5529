/*
 * Shows the stored device serial number as a QR code and as text, and lets the user share an
 * invitation through ShareSDK's one-key share dialog. initData starts the SDK and encodes the QR
 * bitmap on a worker thread, then hands the result to the UI thread, which sets the image and
 * reveals the hidden layouts. The share button builds its text from the current user's nickname
 * and the nickname of the user stored under the serial number. onDestroy stops the SDK that
 * initData started.
 */
package com.bradavan.mstirling.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import java.util.HashMap;

public class QrcodeInvitationFamilyActivity extends SupperActivity implements View.OnClickListener{
    /**返回*/
    protected ImageView invitationFamilyBackIv;
    /**二维码*/
    private ImageView qrcodeIv;
    /**imie号*/
    private TextView serialNoTv;
    /**分享*/
    private TextView tvQrcode;
    /**
     * Worker that encodes the QR bitmap. It is started once in initData and is not stopped
     * afterwards.
     */
    private Thread thread;
    private RelativeLayout invitationRl;
    private RelativeLayout invitationBot;

    @Override
    protected void initData() {
        ShareSDK.initSDK(this);

        // Declared final so both runnables can capture it.
        final String serial_no = PreferencesUtil.getString(getApplicationContext(),"serial_no","");
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap qrcode = QRCodeEncoder.syncEncodeQRCode(serial_no, 672);
                // The encoding runs off the main thread. The views may only be changed on the UI
                // thread, so the result is handed back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qrcodeIv.setBackground(new BitmapDrawable(qrcode));
                        serialNoTv.setText(serial_no);
                        // The invitation areas appear only once the code image and number are in
                        // place.
                        invitationRl.setVisibility(View.VISIBLE);
                        invitationBot.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    protected void initListener() {
        invitationFamilyBackIv.setOnClickListener(this);
        tvQrcode.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        invitationFamilyBackIv = (ImageView) findViewById(R.id.invitation_family_back_iv);
        qrcodeIv = (ImageView) findViewById(R.id.invitation_family_iv);
        serialNoTv = (TextView) findViewById(R.id.invitation_family_number);
        invitationRl = (RelativeLayout) findViewById(R.id.rl_invitation);
        invitationBot = (RelativeLayout) findViewById(R.id.rl_invitation_bot);
        tvQrcode = (TextView) findViewById(R.id.tv_qrcode_invitation);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode_invitation_family;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.invitation_family_back_iv){
            finish();
        } else if(view.getId() == R.id.tv_qrcode_invitation) {
            //分享链接、文字
            User user = App.getInstance().getCurrentUser();
            final String serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
            // Looks up the user record keyed by the device serial number.
            User userById = User.getUserById(serial_no);
            String strNick = "";
            if(user != null && user.nickname != null) strNick = user.nickname;
            String strBabyNick = "";
            // Both nicknames fall back to "", so the share text is still built when either user or
            // nickname is missing.
            if(userById != null && userById.nickname != null) strBabyNick = userById.nickname;

            String shareText = String.format("%s邀请您一起关注%s的动态！快来下载星光鞋吧！http://app-download.example/app.html",strNick,strBabyNick);

            OnekeyShare onshare = new OnekeyShare();
            onshare.disableSSOWhenAuthorize();
            onshare.setTitle(getStr(R.string.share_app_name)+"http://app-download.example/app.html");
            onshare.setTitleUrl("http://app-download.example/app.html");
            onshare.setText(shareText);
            onshare.setSiteUrl("http://app-download.example/app.html");
            onshare.setUrl("http://app-download.example/app.html");
            onshare.setExecuteUrl("http://app-download.example/app.html");

            // Weibo and QQ are left out of the share menu.
            onshare.addHiddenPlatform(SinaWeibo.NAME);
            onshare.addHiddenPlatform(QQ.NAME);

            // Success and failure each show a toast. Cancelling shows nothing.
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
                public void onCancel(Platform platform, int i) {}
            });
            onshare.show(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with initSDK in initData.
        ShareSDK.stopSDK(this);
        // Drops any callbacks or messages on the shared App handler that were posted with this
        // activity as token.
        App.getHandler().removeCallbacksAndMessages(this);
    }
}
