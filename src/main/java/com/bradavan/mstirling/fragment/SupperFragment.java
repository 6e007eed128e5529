package com.bradavan.mstirling.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bradavan.smartshoe.R;

/**
 * Base tab of the home screen. It inflates getFragmentId() into rootView, then calls initView,
 * initListener and initData in that order, so views exist before listeners and data use them.
 */
public abstract class SupperFragment extends Fragment {

    protected View rootView;

    private Toast toast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getFragmentId(), container, false);
        initView();
        initListener();
        initData();
        return rootView;
    }

    public abstract int getFragmentId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * Called by the host when this tab is shown again. Tabs that refresh on show override it.
     */
    public void onShow() {
    }

    public String getStr(int resId) {
        return getActivity().getApplicationContext().getResources().getString(resId);
    }

    /**
     * One toast is reused, so a new message replaces the one showing. It runs on the UI thread, so
     * network callbacks may call it. Nothing shows once the fragment has left its activity.
     */
    public void showToast(final String msg) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                }
                toast.setText(msg);
                toast.show();
            }
        });
    }

    public void failure(Throwable throwable) {
        if (getActivity() == null) {
            return;
        }
        showToast(getStr(R.string.net_error));
    }

    /**
     * Starts clazz from the host activity. Passing true also finishes the host.
     */
    public void startNewActivity(Class clazz, boolean finish) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
        if (finish) {
            getActivity().finish();
        }
    }
}
