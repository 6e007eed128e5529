/*
 * Screen for an ordinary member. It registers itself as the authorization-result callback while it
 * exists and finishes when the service reports acceptance. The back button and the hardware back
 * key both open EquipmentListActivity with "equipment" set to 0 and close this screen, instead of
 * returning to the previous screen.
 */
package com.bradavan.mstirling.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.smartshoe.R;

public class OrdinaryMembersActivity extends SupperActivity implements View.OnClickListener , DeviceDaemonService.AuthorResultCallback {
    protected ImageView ordinaryBackIv;

    /**
     * Serial number reported by getSerial. It becomes the empty string when the intent carries
     * none.
     */
    String mstrSerialNo = "";

    @Override
    protected void initData() {
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().setAuthorResultCb(this);
        }

        try {
            // A missing extra returns null, so the length call below throws and the catch sets the
            // serial to "".
            mstrSerialNo = getIntent().getStringExtra("serial_no");
            // pad 15-digit serials to 16 digits
            if (mstrSerialNo.length() == 15)
                mstrSerialNo = "0" + mstrSerialNo;
        }catch (Exception e) {
            mstrSerialNo = "";
        }
    }

    @Override
    public void onAccept() {
        // Acceptance closes the screen.
        finish();
    }

    @Override
    public String getSerial() {
        return mstrSerialNo;
    }

    @Override
    protected void initListener() {
        ordinaryBackIv.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        ordinaryBackIv = (ImageView) findViewById(R.id.iv_ordinary_back);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ordinary_members;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_ordinary_back){
            // Opening the list and then finishing leaves this screen off the back stack.
            Intent intent = new Intent(OrdinaryMembersActivity.this,EquipmentListActivity.class);
            intent.putExtra("equipment",0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(OrdinaryMembersActivity.this,EquipmentListActivity.class);
            intent.putExtra("equipment",0);
            startActivity(intent);
            finish();
            // Returning true consumes the back key, so the default back handling does not run as
            // well.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode,event);
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData.
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().removeAuthorResultCb(this);
        }
    }
}
