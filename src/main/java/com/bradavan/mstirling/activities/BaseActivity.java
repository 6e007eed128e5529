/*
 * Base for activities that adds slide animations on start and finish, a shared toast helper and
 * logout on a "kick_out" broadcast. onCreate registers the receiver and reports the activity to
 * DeviceDaemonService when that service exists; onDestroy unregisters the receiver. startActivity,
 * startActivityForResult and finish are overridden so every subclass gets the configured
 * transitions unless a setter turns them off. On receiving "kick_out", shouldKickout finishes the
 * activity.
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

public abstract class BaseActivity extends AppCompatActivity {

    public String TAG = getClass().getSimpleName();

    /**
     * Registered per activity instance, so every BaseActivity still alive finishes when the
     * "kick_out" action is broadcast.
     */
    public class kickOutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction != null) {
                if (strAction.equals("kick_out")) {
                    shouldKickout();
                }
            }
        }
    }

    // ------------------START_ANIM_TYPE_START_ANIM_TYPE_START_ANIM_TYPE------------------

    private boolean hasStartAnim = true;// 是否有开启动画

    private int startEnterAnim = R.anim.ui_enter_right_to_left;

    private int startExitAnim = R.anim.ui_exit_right_to_left;

    // ------------------FINISH_ANIM_TYPE_FINISH_ANIM_TYPE_FINISH_ANIM_TYPE------------------

    private boolean hasFinishAnim = true;// 是否有销毁动画

    private int finishEnterAnim = R.anim.ui_enter_left_to_right;

    private int finishExitAnim = R.anim.ui_exit_left_to_right;

    // ------------------UTIL_TYPE_UTIL_TYPE_UTIL_TYPE------------------

    private Toast toast;
    kickOutReceiver mKickout = null;

    /**
     * 是否全透状态栏
     */
    public boolean isTranslucentStatus() {
        return true;
    }
    

    /**
     * 是否可以修改状态栏颜色
     */
    public boolean isSystemBarTintEnable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance is checked for null first, as the service may not exist yet when this
        // activity is created.
        if (DeviceDaemonService.getInstance() != null)
            DeviceDaemonService.getInstance().setAppTopActivity(this);
        mKickout = new kickOutReceiver();
        IntentFilter ifilter = new IntentFilter("kick_out");
        // Must be paired with the unregisterReceiver in onDestroy; the null check there guards the
        // case where this line was never reached.
        registerReceiver(mKickout, ifilter);
    }

    public void setHasStartAnim(boolean hasStartAnim) {
        this.hasStartAnim = hasStartAnim;
    }

    public void setStartEnterAnim(int startEnterAnim) {
        this.startEnterAnim = startEnterAnim;
    }

    public void setStartExitAnim(int startExitAnim) {
        this.startExitAnim = startExitAnim;
    }

    public void setHasFinishAnim(boolean hasFinishAnim) {
        this.hasFinishAnim = hasFinishAnim;
    }

    public void setFinishEnterAnim(int finishEnterAnim) {
        this.finishEnterAnim = finishEnterAnim;
    }

    public void setFinishExitAnim(int finishExitAnim) {
        this.finishExitAnim = finishExitAnim;
    }

    /**
     * 开启新的activity
     */
    public void startNewActivity(Class clazz, boolean finish) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        if (finish)
            finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (hasStartAnim) {
            // Must run right after the super call so it overrides the default transition for the
            // activity just started.
            overridePendingTransition(startEnterAnim, startExitAnim);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (hasStartAnim) {
            overridePendingTransition(startEnterAnim, startExitAnim);
        }
    }

    public void showConfirmDialog(String strMsg) {
    }

    public void gotoShareLocation() {
        Intent it = new Intent();

        it.setClass(this, ShareLocaltionActivity.class);

        startActivity(it);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mKickout != null) {
            unregisterReceiver(mKickout);
        }
        mKickout = null;

    }

    @Override
    public void finish() {
        super.finish();
        if (hasFinishAnim) {
            // Runs after super.finish so the closing transition replaces the default;
            // shouldKickout goes through here too and gets the same animation.
            overridePendingTransition(finishEnterAnim, finishExitAnim);
        }
    }


    /**
     * Runs on the UI thread so it can be called from network callbacks; one Toast is reused and
     * its text replaced instead of stacking new ones.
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

    public String getStr(int str) {
        return getApplicationContext().getResources().getString(str);
    }

    public void failure(Throwable throwable) {
        showToast(getStr(R.string.net_error));
    }

    public void shouldKickout() {
        // The isFinishing check keeps a second broadcast from calling finish again on an activity
        // already closing.
        if (!isFinishing()) {
            finish();
        }
    }
}
