/*
 * Shows the watched device's fences as a list, fetched from the server by the serial number saved
 * in preferences, and lets the user open, toggle or delete each one. requestData runs from
 * initData and again on every onStart, and getFenceData turns each successful reply into beanList
 * and the flat mGpsString. addDefaultFence then marks the first home and school entries and
 * appends a placeholder with id "0" for whichever is missing, and MyAdapter renders beanList
 * directly. Toggle and delete requests store their target bean in a field so the server callback
 * updates that same bean.
 */
package com.bradavan.mstirling.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.FenceResult;
import com.bradavan.mstirling.result.NewPosition;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.mstirling.view.NoScrollListview;
import com.bradavan.mstirling.view.SlidingDetele;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ElectronicFenceActivity extends SupperActivity implements View.OnClickListener {

    private NoScrollListview listView;
    private MyAdapter adapter;
    protected ImageView ivElectroncBack;
    protected TextView tvElectronicTitle;
    /**
     * 电子围栏
     */
    protected LinearLayout llElectronic;
    protected Toolbar tb;
    private ImageView ivElectronicAdd;
    private User user;
    private String serial_no;
    private String NUMBER = "300";
    private Observable<BaseResult> detele = null;
    private String sw;
    private int count;
    private Intent intent;
    /**
     * Server fences plus any placeholders from addDefaultFence; the adapter, click handlers and
     * delete callback all index into it by row position.
     */
    private List<FenceResult.DataBean> beanList;
    /**
     * Server fences flattened as name,latitude,longitude,radius joined by ";", e.g. fences A at
     * (1,2) radius 300 and B at (3,4) radius 500 give "A,1,2,300;B,3,4,500"; passed as the "gps"
     * extra when a placeholder row is opened.
     */
    String mGpsString = "";
    /**
     * Count of fences in the last server reply, not counting placeholders; the add button is
     * disabled once it reaches 5.
     */
    int origin_size = 0;
    /**
     * Position parsed from the "position" extra or the saved "cur_pos" preference; stays null when
     * both are empty or the JSON fails to parse, and is forwarded as a string to the settings
     * screen.
     */
    NewPosition pPos = null;

    @Override
    protected void initData() {
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
        user = User.getUserById(serial_no);

        String strPos = getIntent().getStringExtra("position");
        if (strPos == null || strPos.length() == 0) {
            // The saved preference is used only when the extra is missing or empty.
            strPos = PreferencesUtil.getString(this, "cur_pos", "");
        }
        if (strPos != null && strPos.length() > 0) {
            Gson gson = new Gson();
            // A parse failure is swallowed, leaving pPos null so no position is forwarded.
            try {
                NewPosition p = gson.fromJson(strPos, NewPosition.class);
                if (p != null) {
                    this.pPos = p;
                }
            } catch (Exception e) {

            }
        }
        requestData();
    }

    private void requestData() {
        Map<String, String> map = ParamsHelper.buildGetDeviceInfo(serial_no);
        // The device-info parameters are reused with only the action swapped to "get_fence".
        map.remove("action");
        map.put("action", "get_fence");
        RollerSkatesService.getFence(map, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                FenceResult fenceResult = (FenceResult) result.getOb();
                getFenceData(fenceResult);
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.net_error));
            }
        });
    }


    private void getFenceData(FenceResult fenceResult) {
        // Only errcode "200" updates the list; any other code leaves the list and adapter as they
        // were and shows nothing.
        if (fenceResult.getErrcode().equals("200")) {
            beanList = fenceResult.getData();
            if (beanList != null) {
                origin_size = beanList.size();
                if (origin_size > 0) {
                    // The string is rebuilt only when the reply holds at least one fence; a null
                    // or empty list keeps the previous string.
                    mGpsString = "";
                    for (int i = 0; i < origin_size; i++) {
                        if (i > 0) {
                            mGpsString = mGpsString + ";";
                        }
                        mGpsString = mGpsString + beanList.get(i).getName() + "," + beanList.get(i).getLatitude() + "," + beanList.get(i).getLongitude() + "," + beanList.get(i).getRadius();
                    }
                }
            }
            // Placeholders are added after the string is built, so they never appear in
            // mGpsString.
            addDefaultFence();
            // The limit counts server fences only, so placeholders never disable the add button.
            if (origin_size >= 5) { //最多5个
                if (ivElectronicAdd != null) {
                    ivElectronicAdd.setEnabled(false);
                }
            } else {
                if (ivElectronicAdd != null) {
                    ivElectronicAdd.setEnabled(true);
                }
            }
            // A new adapter is set on every successful reply rather than notifying the old one.
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Both flags are reset at the start of each addDefaultFence call.
     */
    boolean hasHome = false;
    boolean hasSchool = false;

    /**
     * A name counts as home when it equals the localized home string or contains a tab followed by
     * it, and school likewise. The first match gets type 1 (home) or 2 (school). A later match in
     * the tab form sets that first match back to type 0, which unlocks its sliding delete. For
     * example, names "Home" then "X\tHome": index 0 becomes type 1, then type 0 when index 1 is
     * checked, while index 1 keeps the type it already had.
     */
    void addDefaultFence() {
        hasHome = false;
        hasSchool = false;
        int true_home_index = -1;
        int true_school_index = -1;
        // A null or empty reply becomes a fresh list, so both placeholders get appended.
        if (null == beanList || beanList.size() == 0) {
            //数据为空 直接加几条就行了
            beanList = new ArrayList<>();
        } else {
            //数据不为空 逐条检查家和学校
            for (int i = 0; i < beanList.size(); i++) {
                if (beanList.get(i).getName().equals(this.getStr(R.string.home)) || beanList.get(i).getName().contains("\t" + this.getStr(R.string.home))) {
                    //是家
                    if (hasHome && true_home_index >= 0 && true_home_index < beanList.size() && beanList.get(i).getName().contains("\t" + this.getStr(R.string.home))) {
                        beanList.get(true_home_index).setType(0);
                    } else if (!hasHome) {
                        true_home_index = i;
                        hasHome = true;
                        beanList.get(i).setType(1);
                    }
                } else if (beanList.get(i).getName().equals(this.getStr(R.string.school)) || beanList.get(i).getName().contains("\t" + this.getStr(R.string.school))) {
                    //是学校
                    if (hasSchool && true_school_index >= 0 && true_school_index < beanList.size() && beanList.get(i).getName().contains("\t" + this.getStr(R.string.school))) {
                        beanList.get(true_school_index).setType(0);
                    } else if (!hasSchool) {
                        true_school_index = i;
                        hasSchool = true;
                        beanList.get(i).setType(2);
                    }
                }
            }

        }

        //没有家
        if (!hasHome) {
            // Placeholder home: id "0", coordinates 0.0, radius 500, switch off; the row click
            // handlers route id "0" to the settings screen with the gps string.
            FenceResult.DataBean data = new FenceResult.DataBean();
            data.setId("0");
            data.setLatitude("0.0");
            data.setLongitude("0.0");
            data.setName(this.getStr(R.string.home));
            data.setRadius("500");
            data.setEswitch("0");
            data.setType(1);
            beanList.add(data);
        }
        //没有学校
        if (!hasSchool) {
            // Placeholder school, built the same way but with type 2.
            FenceResult.DataBean data = new FenceResult.DataBean();
            data.setId("0");
            data.setLatitude("0.0");
            data.setLongitude("0.0");
            data.setName(this.getStr(R.string.school));
            data.setRadius("500");
            data.setEswitch("0");
            data.setType(2);
            beanList.add(data);
        }
    }

    @Override
    protected void onStart() {
        // The list is reloaded whenever the screen comes back to the foreground.
        requestData();
        super.onStart();
    }

    /**
     * Tapping the dialog's text closes it and opens the settings screen for that row.
     */
    private void showAlertDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_electronic, null);
        builder.setView(view);
        View dialogText = view.findViewById(R.id.tv_electronic_dialog);
        final AlertDialog dialog = builder.show();
        dialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                proformJump(position);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Back closes the screen; add opens settings with an empty bean wrapped in a Bundle under
        // "electronic", whereas proformJump puts the bean on the intent directly.
        if (view.getId() == R.id.iv_electronc_back) {
            finish();
        } else if (view.getId() == R.id.iv_electronic_add) {
            intent = new Intent(this, ElectronicFenceSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("electronic", new FenceResult.DataBean());
            intent.putExtra("electronic", bundle);
            if (pPos != null) {
                intent.putExtra("position", pPos.toString());
            }
            startActivity(intent);
        }
    }

    private FenceResult.DataBean switchingBean;

    /**
     * Requests the opposite of the current switch value. switchingBean and sw are kept in fields so
     * getFenceResult applies the answer to the same bean. A switch value other than "0" or "1"
     * reuses sw from the previous call.
     */
    private void proformRequestType(FenceResult.DataBean dataBean) {
        switchingBean = dataBean;
        String id = dataBean.getId();
        String currentSwitch = dataBean.getEswitch();
        // "0" requests "1" and "1" requests "0".
        if (currentSwitch.equals("0")) {
            sw = "1";
        } else if (currentSwitch.equals("1")) {
            sw = "0";
        }
        Map<String, String> params = ParamsHelper.buildSetFenceType(serial_no, id, sw);
        params.put("action", "set_fence_switch");
        RollerSkatesService.setFenceSwitch(params, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult baseResult = (BaseResult) result.getOb();
                getFenceResult(baseResult);
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.net_error));
            }
        });
    }

    private void getFenceResult(BaseResult baseResult) {
        if (baseResult.errcode.equals("200")) {
            // sw holds the value that was sent, so on success the bean takes that value; a GPS
            // request for the device is issued for both outcomes.
            if (sw.equals("0")) {
                switchingBean.setEswitch("0");
                showToast(getStr(R.string.electronic_close));
                DeviceDaemonService.getInstance().getGps(serial_no, null);
            } else {
                switchingBean.setEswitch("1");
                showToast(getStr(R.string.electronic_open));
                DeviceDaemonService.getInstance().getGps(serial_no, null);
            }
            // Only the row display is refreshed; no new fence list is fetched.
            adapter.notifyDataSetChanged();
        } else {
            showToast(baseResult.errmsg);
        }
    }

    private void proformDetele(int position) {
        // Kept in a field so deteleResult knows which bean to drop once the server answers.
        deleteData = beanList.get(position);
        // Delete reuses the fence-type parameter builder with an empty switch value and its action
        // replaced by "del_fence".
        Map<String, String> params = ParamsHelper.buildSetFenceType(serial_no, deleteData.getId(), "");
        params.put("action", "del_fence");
        RollerSkatesService.deleteFence(params, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult baseResult = (BaseResult) result.getOb();
                deteleResult(baseResult);
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.net_error));
            }
        });

        if (detele != null) {
            detele.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<BaseResult>() {
                @Override
                public void call(BaseResult baseResult) {
                    deteleResult(baseResult);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    failure(throwable);
                }
            });
        }
    }

    private FenceResult.DataBean deleteData;

    final void deteleResult(BaseResult baseResult) {
        if (baseResult.errcode.equals("200")) {

            // Matches on name, latitude and longitude only; String.replace removes every
            // occurrence, with the trailing ";" when that form is present.
            String strDel = deleteData.getName()
                    + "," + deleteData.getLatitude()
                    + "," + deleteData.getLongitude();
            if (mGpsString.contains(strDel + ";")) {
                mGpsString = mGpsString.replace(strDel + ";", "");
            } else {
                mGpsString = mGpsString.replace(strDel, "");
            }

            // The bean is dropped from the list, so positions of later rows shift down by one.
            beanList.remove(deleteData);
            adapter.notifyDataSetChanged();
            // Re-enabled after any successful delete, whatever the remaining count.
            if (ivElectronicAdd != null) {
                ivElectronicAdd.setEnabled(true);
            }
        } else {
            showToast(baseResult.errmsg);
        }
    }

    private void proformJump(int position) {
        Intent intent = new Intent(this, ElectronicFenceSettingActivity.class);
        // The bean at this row goes to the settings screen as the "electronic" extra.
        FenceResult.DataBean data = beanList.get(position);
        intent.putExtra("electronic", data);
        startActivity(intent);
    }

    @Override
    protected void initListener() {
        ivElectroncBack.setOnClickListener(this);
        ivElectronicAdd.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        ivElectroncBack = (ImageView) findViewById(R.id.iv_electronc_back);
        tvElectronicTitle = (TextView) findViewById(R.id.tv_electronic_title);
        llElectronic = (LinearLayout) findViewById(R.id.ll_electronic);
        listView = (NoScrollListview) findViewById(R.id.lv_electronic_listview);
        ivElectronicAdd = (ImageView) findViewById(R.id.iv_electronic_add);
        // Uses whatever origin_size holds at this point; getFenceData applies the same five-fence
        // limit again after each reply.
        if (origin_size >= 5) {
            if (ivElectronicAdd != null) {
                ivElectronicAdd.setEnabled(false);
            }
        } else {
            if (ivElectronicAdd != null) {
                ivElectronicAdd.setEnabled(true);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electronic_fence;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every callback and message posted to the app-wide handler with this activity as
        // token.
        App.getHandler().removeCallbacksAndMessages(this);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count includes the placeholders.
            return beanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read beanList by position, so no item or id is exposed here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every view below is reset on each call to avoid showing
            // another row's state.
            if (convertView == null) {
                convertView = View.inflate(ElectronicFenceActivity.this, R.layout.item_electronic, null);
            }
            RelativeLayout rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_electronic_item);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_electronic_name);
            ImageView ivSwitch = (ImageView) convertView.findViewById(R.id.iv_electronic_switch);
            TextView line = (TextView) convertView.findViewById(R.id.v_electronic_line);
            RelativeLayout detele = (RelativeLayout) convertView.findViewById(R.id.item_electronic_detele);
            SlidingDetele item_sliding = (SlidingDetele) convertView.findViewById(R.id.item_sliding);
            String strName = beanList.get(position).getName();
            // Only the text before the first tab is shown, e.g. "X\tHome" displays as "X".
            if (strName.contains("\t")) {
                strName = strName.split("\t")[0];
            }
            tvName.setText(strName);
            // Sliding is locked only for entries marked type 1 or 2.
            if (beanList.get(position).getType() > 0) {
                item_sliding.setLocked(true);
            } else {
                item_sliding.setLocked(false);
            }
            // Any switch value other than "0" shows the on image.
            if (beanList.get(position).getEswitch().equals("0")) {
                ivSwitch.setImageResource(R.mipmap.switch_off);
            } else {
                ivSwitch.setImageResource(R.mipmap.switch_on);
            }
            // The divider is hidden only on the last row.
            if (position == beanList.size() - 1) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //添加位置状态判断
                    if ((null == beanList || beanList.size() < 2) || !(beanList.get(position).getId().equals("0"))) {
                        if (beanList.get(position).getEswitch().equals("0") && beanList.get(position).getRadius().equals("0")) {
                            showAlertDialog(position);
                        } else {
                            proformJump(position);
                        }
                    } else {
                        // Unlike the switch path below, this path also forwards the saved
                        // position.
                        intent = new Intent(ElectronicFenceActivity.this, ElectronicFenceSettingActivity.class);
                        FenceResult.DataBean data = beanList.get(position);
                        intent.putExtra("gps", mGpsString);
                        intent.putExtra("electronic", data);
                        if (pPos != null) {
                            intent.putExtra("position", pPos.toString());
                        }
                        startActivity(intent);
                    }
                }
            });
            ivSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//开关
                    //添加位置状态判断
                    if ((null == beanList || beanList.size() < 2) || !(beanList.get(position).getId().equals("0"))) {
                        // The same switched-off, radius "0" check as the row click, but a passing
                        // row gets its switch toggled instead of opened.
                        if (beanList.get(position).getEswitch().equals("0") && beanList.get(position).getRadius().equals("0")) {
                            showAlertDialog(position);
                        } else {
                            proformRequestType(beanList.get(position));
                        }
                    } else {
                        intent = new Intent(ElectronicFenceActivity.this, ElectronicFenceSettingActivity.class);
                        FenceResult.DataBean data = beanList.get(position);
                        intent.putExtra("gps", mGpsString);
                        intent.putExtra("electronic", data);
                        startActivity(intent);
                    }
                }
            });
            detele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//删除
                    // Deletes the fence at this row's position through the server before it leaves
                    // the list.
                    proformDetele(position);
                }
            });
            return convertView;
        }
    }
}
