/*
 * Hosts three tab fragments (home at index 0, sport at 1, setting at 2) in the home_fl frame and
 * switches between them by hiding the visible one and then showing or adding the chosen one. A
 * "setting" preference, if set, picks the starting tab and is cleared once read. The index of the
 * current tab is mirrored to the "currentIndex" preference and reset to 0 when the activity is
 * destroyed. On resume and on a "websocket_connect" broadcast, the visible tab is refreshed via
 * onShow if the activity had been paused, and on resume the device daemon service is asked to
 * connect.
 */
package com.bradavan.mstirling.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradavan.mstirling.fragment.HomeFragment;
import com.bradavan.mstirling.fragment.SettingFragment;
import com.bradavan.mstirling.fragment.SportFragment;
import com.bradavan.mstirling.fragment.SupperFragment;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class HomeActivity extends SupperActivity implements View.OnClickListener {

    protected RadioButton homeRbHome;
    protected RadioButton homeRbSport;
    protected RadioButton homeRbSetting;
    protected FrameLayout homeFl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("websocket_connect");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mWebConnectReceiver, ifilter);
    }

    private AlertDialog alertDialog;
    private PopupWindow popupWindow;
    private SportFragment sportFragment;
    private HomeFragment homeFragment;
    private SettingFragment settingFragment;
    private int originalIndex = 0;
    ArrayList<SupperFragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    private int startIndex = 0;
    private String requestedTab;


    @Override
    protected void initData() {
        // The "setting" value is read and then overwritten with "" so that it picks the starting
        // tab for one launch only.
        requestedTab = PreferencesUtil.getString(this, "setting", "");
        // Stores currentIndex as it is before this method changes it, which is 0 on a new
        // instance.
        PreferencesUtil.putLong(getApplicationContext(), "currentIndex", currentIndex);
        PreferencesUtil.putString(this, "setting", "");
        // homeRbHome and homeRbSetting must already be bound by initView here.
        if (TextUtils.isEmpty(requestedTab)) {
            homeRbHome.setChecked(true);
        } else {
            homeRbSetting.setChecked(true);
            // For example "2" gives startIndex, originalIndex and currentIndex of 2. A value that
            // is not a number throws NumberFormatException, and one outside 0..2 makes
            // initFragment fail when it indexes the list.
            startIndex = Integer.parseInt(requestedTab);
            originalIndex = startIndex;
            currentIndex = startIndex;
        }
        initFragment();
    }

    private void initFragment() {
        fragments.clear();
        // A recreated activity (e.g. after rotation) gets its old tabs back from the fragment
        // manager; they are removed at once, before they make their views, so only the new ones
        // below are shown.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof SupperFragment) {
                getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
            }
        }
        // Fresh instances are made on every call, and the list order fixes the index used by
        // onClick and setSelectorFragment.
        homeFragment = new HomeFragment();
        sportFragment = new SportFragment();
        settingFragment = new SettingFragment();
        fragments.add(homeFragment);
        fragments.add(sportFragment);
        fragments.add(settingFragment);

        if (fragments.get(0).isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(fragments.get(0)).commit();
        }
        if (fragments.get(1).isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(fragments.get(1)).commit();
        }
        if (fragments.get(2).isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(fragments.get(2)).commit();
        }
        // Puts the starting tab into home_fl, adding it if it is not already attached.
        if (fragments.get(startIndex).isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragments.get(startIndex)).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.home_fl, fragments.get(startIndex)).commit();
        }
    }

    @Override
    protected void initListener() {
        homeRbHome.setOnClickListener(this);
        homeRbSport.setOnClickListener(this);
        homeRbSetting.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        homeRbHome = (RadioButton) findViewById(R.id.home_rb_home);
        homeRbSport = (RadioButton) findViewById(R.id.home_rb_sport);
        homeRbSetting = (RadioButton) findViewById(R.id.home_rb_setting);
        homeFl = (FrameLayout) findViewById(R.id.home_fl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void onClick(View view) {
        // Clicks that are not tabs, such as the SOS dialog button, fall back to startIndex, the starting
        // tab.
        currentIndex = startIndex;
        if (view.getId() == R.id.home_rb_home) {
            // For example, with the setting tab shown (originalIndex 2), tapping home sets 0,
            // stores it, and setSelectorFragment(0) hides index 2 and shows or adds index 0.
            currentIndex = 0;
            PreferencesUtil.putLong(getApplicationContext(), "currentIndex", currentIndex);
        } else if (view.getId() == R.id.home_rb_sport) {
            currentIndex = 1;
            PreferencesUtil.putLong(getApplicationContext(), "currentIndex", currentIndex);
        } else if (view.getId() == R.id.home_rb_setting) {
            currentIndex = 2;
            PreferencesUtil.putLong(getApplicationContext(), "currentIndex", currentIndex);
        } else if (view.getId() == R.id.sos_see) {
            // alertDialog is set only by showSosDialog, whose button routes its click here.
            alertDialog.dismiss();
            startNewActivity(AccuratePositioningActivity.class, false);
        }
        if (currentIndex != originalIndex) {
            setSelectorFragment(currentIndex);
        }
    }

    private void setSelectorFragment(int currentIndex) {
        // Indexes outside the list are ignored, and originalIndex is then left as it was.
        if (currentIndex >= 0 && currentIndex < fragments.size()) {
            // A tab is added once and after that only hidden or shown, so it keeps its view and
            // state between switches.
            if (fragments.get(currentIndex).isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments.get(originalIndex))
                        .show(fragments.get(currentIndex))
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments.get(originalIndex))
                        .add(R.id.home_fl, fragments.get(currentIndex))
                        .commit();
            }
            // Records the tab now shown, so the next switch knows which fragment to hide.
            originalIndex = currentIndex;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (currentIndex == 0) {
            if (homeFragment != null) {
                // has_onPause is false on the first resume after creation, so onShow runs only
                // when coming back from a pause. The sport tab has no onShow call.
                if (has_onPause) {
                    homeFragment.onShow();
                }
            }
        } else if (currentIndex == 2) {
            if (settingFragment != null) {
                if (has_onPause) {
                    settingFragment.onShow();
                }
            }
        }
        // Skipped when no service instance is returned. A client state of 0 triggers
        // shouldConnect.
        if (DeviceDaemonService.getInstance() != null) {
            int state = DeviceDaemonService.getInstance().getClientState();
            if (state == 0) {
                DeviceDaemonService.getInstance().shouldConnect();
            }
        }
        has_onPause = false;
    }

    /**
     * Set in onPause and cleared at the end of onResume. Between those two points it tells
     * onResume and the receiver that the activity had been paused.
     */
    boolean has_onPause = false;

    @Override
    public void onPause() {
        super.onPause();
        has_onPause = true;
    }

    private String sosName;

    private void showPush() {


    }

    private void showSosDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.sos_dialog, null);
        View see = v.findViewById(R.id.sos_see);
        TextView tvName = (TextView) v.findViewById(R.id.sos_baby);
        // sosName is cleared right after use, so a later dialog starts from an empty name unless
        // one is set again.
        tvName.setText(getStr(R.string.your_baby) + sosName + getStr(R.string.quickly_where));
        sosName = "";
        // The button's click goes to onClick, which dismisses this dialog and opens
        // AccuratePositioningActivity.
        see.setOnClickListener(this);
        builder.setView(v);
        // Keeps the shown dialog so that onClick can dismiss it.
        alertDialog = builder.show();
    }

    BroadcastReceiver mWebConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("websocket_connect")) {
                // Acts only while the home tab is current and has_onPause is still true, that is,
                // after a pause and before the next onResume.
                if (currentIndex == 0) {
                    if (homeFragment != null) {
                        if (has_onPause) {
                            homeFragment.onShow();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mWebConnectReceiver);
        mWebConnectReceiver = null;
        // Resets the stored tab index so that the next reader sees the home tab.
        PreferencesUtil.putLong(getApplicationContext(), "currentIndex", 0L);
        super.onDestroy();
    }


}
