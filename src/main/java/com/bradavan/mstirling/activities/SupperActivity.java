/*
 * Base for the app's screens: it runs a fixed setup order and handles forced logout. onCreate
 * inflates getLayoutId() and registers the screen as the daemon's top activity when the daemon
 * exists. It also registers a receiver for the "kick_out" broadcast unless the screen implements
 * iKickOutCallback or is LoginActivity. It then calls initView, initListener and initData in that
 * order. Subclasses share showToast, which reuses one toast, and failure, which shows the
 * network-error message.
 */
package com.bradavan.mstirling.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.smartshoe.R;

import javax.annotation.Nullable;

public abstract class SupperActivity extends AppCompatActivity {

    private Toast toast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().setAppTopActivity(this);
        }
        // mKickout stays null for the excluded screens, and onDestroy relies on that to skip
        // unregistering.
        if (!(this instanceof DeviceDaemonService.iKickOutCallback) && !(this instanceof LoginActivity)) {
            mKickout = new kickOutReceiver();
            IntentFilter ifilter = new IntentFilter("kick_out");
            registerReceiver(mKickout, ifilter);
        }

        initView();
        initListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // only a registered one is removed.
        if (mKickout != null)
            unregisterReceiver(mKickout);
    }

    public String getStr(int resId) {
        return getApplicationContext().getResources().getString(resId);
    }

    public void startNewActivity(Class clazz, boolean finish) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    public void startNewActivity(Intent it, boolean finish) {
        startActivity(it);
        if (finish) {
            finish();
        }
    }

    /**
     * Posts to the UI thread, so network callbacks can call it. One Toast is created on first use
     * and reused, so a new message replaces the text of the current one.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                }
                toast.setText(msg);
                toast.show();
            }
        });
    }

    public void failure(Throwable throwable) {
        showToast(getStr(R.string.net_error));
    }

    public class kickOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction != null && strAction.equals("kick_out")) {
                boolean isReset = intent.getBooleanExtra("reset_password", false);
                shouldKickout(isReset);
            }
        }
    }

    kickOutReceiver mKickout = null;

    public void shouldKickout(boolean isResetPwd) { //被踢下线
        // Callback screens finish only when the kick-out came from a password reset, and a
        // LoginActivity that is not a callback screen never finishes here. Every other screen
        // finishes unless it is already finishing.
        if ((this instanceof DeviceDaemonService.iKickOutCallback) || (this instanceof LoginActivity)) {
            if (isResetPwd && this instanceof DeviceDaemonService.iKickOutCallback) {
                finish();
            }
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    public void showConfirmDialog(String strMsg) {

    }
}
