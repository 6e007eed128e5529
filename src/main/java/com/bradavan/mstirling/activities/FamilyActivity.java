/*
 * Shows the family members linked to one device and lets pending members be accepted or removed.
 * The device serial comes from the "imei" intent extra when it is non-empty, and otherwise from
 * the saved "serial_no" preference. The list is requested on creation and again on every resume. A
 * successful response is stored in dataBeen, and MyAdapter reorders that list in place so any
 * permission "1" member comes first. Row positions, the delete dialog and the request callbacks
 * all index into that same list, and each successful accept or delete changes it and then
 * refreshes the adapter. A failed request shows only the logged-in user in a single row.
 */
package com.bradavan.mstirling.activities;

import android.app.AlertDialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.GlideCircleTransform;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.FamilyList;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.mstirling.view.SlidingDetele;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class FamilyActivity extends SupperActivity implements View.OnClickListener {
    protected ImageView familyBackIv;
    protected ImageView familyAdd;
    private RelativeLayout familyRl;
    protected ImageView familyHead;
    protected TextView familyName;
    private TextView familyadmin;
    protected ListView listview;
    /**
     * Members from the last successful response, reordered in place by MyAdapter; row positions
     * and request callbacks index into this list directly.
     */
    private List<FamilyList.DataBean> dataBeen;
    /**
     * Device serial sent with every request, resolved from strImei or the "serial_no" preference
     * before each call.
     */
    private String serial_no;
    private Observable<FamilyList> familyList = null;
    /**
     * Prefix that getView joins with each member's image path to build the avatar URL.
     */
    private String domain;
    private MyAdapter adapter;
    /**
     * Logged-in user's id, compared with member uids to find the user's own row and to decide
     * whether the user heads the list.
     */
    private String uid;
    /**
     * Kept as a field so the dialog's own buttons can dismiss it.
     */
    private AlertDialog dialog;
    String strImei = "";

    @Override
    protected void initData() {
        //获取传递过来的imei
        try {
            // getStringExtra returns null when the extra is absent, which is why later checks test
            // strImei for null as well as for length.
            strImei = getIntent().getStringExtra("imei");
        } catch (Exception e) {
        }
        // Without a logged-in user no list is requested here and uid stays null.
        if (App.getInstance() != null && App.getInstance().getCurrentUser() != null) {
            uid = App.getInstance().getCurrentUser().uid;
            proformData();
        }
    }

    private void proformData() {
        // The preference is read only while serial_no is still null, so later calls keep the
        // earlier value unless strImei overrides it.
        if (serial_no == null) {
            serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
        }
        if (strImei != null && strImei.length() > 0) {
            //如果从设备管理页面传递过来设备号，就使用传递过来的设备号
            serial_no = strImei;
        }
        // Reuses the device-info parameter set and swaps only its action, so the same serial is
        // sent to the family-list endpoint.
        Map<String, String> paramsMap = ParamsHelper.buildGetDeviceInfo(serial_no);
        paramsMap.remove("action");
        paramsMap.put("action", "get_device_family_list");
        RollerSkatesService.getDeviceFamilyList(paramsMap, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                FamilyList familyList = (FamilyList) result.getOb();
                familyListResult(familyList);
            }

            // Network errors are ignored here, so the screen keeps whatever it showed before.
            @Override
            public void onError(String strResult, Throwable throwable) {

            }
        });
    }

    private void familyListResult(FamilyList familyList) {
        if (familyList.getErrcode().equals("200")) {
            // An empty member list returns early and leaves the view visibility and any earlier
            // adapter unchanged.
            if (familyList.getData().size() == 0) {
                return;
            }
            dataBeen = familyList.getData();
            familyRl.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            domain = familyList.getDomain();
            // A new adapter is built for each response; its constructor reorders dataBeen before
            // the list binds any row.
            adapter = new MyAdapter();
            listview.setAdapter(adapter);
        } else {
            // A non-200 code shows the server's message and hides the list without showing the
            // single-user row.
            showToast(familyList.getErrmsg());
            listview.setVisibility(View.GONE);
        }
    }

    @Override
    public void failure(Throwable throwable) {
        super.failure(throwable);
        User currentUser = App.getInstance().getCurrentUser();
        listview.setVisibility(View.GONE);
        familyRl.setVisibility(View.VISIBLE);
        User user = User.getUserById(currentUser.uid);
        Glide.with(this).load(user.image).placeholder(R.mipmap.avatar13x).into(familyHead);
        if (!TextUtils.isEmpty(currentUser.nickname)) {
            familyName.setText(currentUser.nickname);
        } else {
            familyName.setText(getStr(R.string.father));
        }
        if (currentUser != null && currentUser.permission != null && currentUser.permission.equals("1")) {
            familyadmin.setVisibility(View.VISIBLE);
            familyAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again each time the screen returns to the foreground, for example
        // after the invitation screen opened by the add button closes.
        proformData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any handler callbacks and messages posted with this activity as their token.
        App.getHandler().removeCallbacksAndMessages(this);
    }

    @Override
    protected void initListener() {
        familyBackIv.setOnClickListener(this);
        familyAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_family_back) {
            this.finish();
        } else if (v.getId() == R.id.iv_family_add) {
            startNewActivity(QrcodeInvitationFamilyActivity.class, false);
        }
    }

    /**
     * Resolves the serial in a different order from proformData: the extra first, then the
     * preference only if serial_no is still empty. It sends the family operation with an empty
     * member id and an empty operation, and then toasts the result.
     */
    private void proformDelete() {
        if (strImei != null && strImei.length() > 0) {
            //如果从设备管理页面传递过来设备号，就使用传递过来的设备号
            serial_no = strImei;
        }
        if (TextUtils.isEmpty(serial_no)) {
            serial_no = PreferencesUtil.getString(App.getInstance(), "serial_no", "");
        }

        RollerSkatesService.deviceFamilyOperation(ParamsHelper.buildFamilyOperation("", serial_no, ""), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult baseResult = (BaseResult) result.getOb();
                if (baseResult.errcode.equals("200")) {
                    showToast("操作成功");
                } else {
                    showToast(baseResult.errmsg);
                }
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                Toast.makeText(App.getInstance(), "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //删除对话框
    private void showDialogDetle(FamilyList.DataBean dataBean, final int position) {
        // Builds a confirmation dialog from a custom layout; confirming dismisses it and sends a
        // delete (operation "0") for the same row position.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_shumdown, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialg_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        tvContent.setText(getStr(R.string.are_sure_to_delete));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                proformRequst("0", position);
            }
        });
        builder.setView(view);
        // show() returns the dialog, and it is stored before any button can be clicked, so both
        // listeners dismiss this instance.
        dialog = builder.show();
    }

    /**
     * Operation "1" comes from a row's accept button and "0" from the delete dialog. A pending
     * member (state "0") goes through doWithAuthor for both accept and delete. Any other member
     * can only be deleted, through deviceFamilyOperation, and operation "1" on such a member sends
     * no request.
     */
    private void proformRequst(final String operation, final int position) {
        // Unlike proformData, the preference is read again on every call when there is no extra.
        if (strImei != null && strImei.length() > 0) {
            //如果从设备管理页面传递过来设备号，就使用传递过来的设备号
            serial_no = strImei;
        } else {
            serial_no = PreferencesUtil.getString(App.getInstance(), "serial_no", "");
        }
        // position is the row index at bind time. A removal shifts later members up, and
        // notifyDataSetChanged rebinds every row so its listeners capture the new index.
        final FamilyList.DataBean member = dataBeen.get(position);
        //处理待同意的亲友（同意或删除）
        if (member.getState().equals("0")) {
            RollerSkatesService.doWithAuthor(ParamsHelper.doWithAuthor(serial_no, member.getId(), operation), new RollerSkatesService.ServiceCallBack() {
                @Override
                public void onSuccess(RollerSkatesService.HttpResult result) {
                    BaseResult baseResult = (BaseResult) result.getOb();
                    if (baseResult.errcode.equals("200")) {
                        showToast(baseResult.errmsg);
                        try {
                            Integer.parseInt(member.getId());
                        } catch (Exception e) {
                        }
                        // Example: accepting the pending member at position 2 sets its state to
                        // "1", so the next bind shows its photo avatar and hides accept; deleting
                        // it instead removes it, and the member at 3 moves to 2.
                        if (operation.equals("0")) {
                            dataBeen.remove(position);
                        } else {
                            dataBeen.get(position).setState("1");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(baseResult.errmsg);
                    }
                }

                @Override
                public void onError(String strResult, Throwable throwable) {
                    showToast(getStr(R.string.net_error));
                }
            });

        } else {
            if (operation != null) {
                //删除亲友
                if (operation.equals("0")) {
                    RollerSkatesService.deviceFamilyOperation(ParamsHelper.buildFamilyOperation(member.getId(), serial_no, operation), new RollerSkatesService.ServiceCallBack() {
                        @Override
                        public void onSuccess(RollerSkatesService.HttpResult result) {
                            BaseResult baseResult = null;
                            try {
                                baseResult = (BaseResult) result.getOb();
                            } catch (Exception e) {
                            }
                            // If the cast fails, baseResult stays null and neither the list nor a
                            // toast changes.
                            if (baseResult != null && baseResult.errcode.equals("200")) {
                                if (operation.equals("1")) {
                                    member.setState("1");
                                } else if (operation.equals("0")) {
                                    dataBeen.remove(position);
                                }
                                adapter.notifyDataSetChanged();
                            } else if (baseResult != null) {
                                showToast(baseResult.errmsg);
                            }
                        }

                        @Override
                        public void onError(String strResult, Throwable throwable) {
                            showToast(getStr(R.string.net_error));
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the logged-in user in the single-row layout with the family-members image; the admin
     * label follows permission "1" and is hidden otherwise.
     */
    private void proformAdmin() {
        familyRl.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        User currentUser = App.getInstance().getCurrentUser();
        familyHead.setImageDrawable(getResources().getDrawable(R.mipmap.family_menbers));
        familyName.setText(currentUser.nickname);
        if (currentUser.permission.equals("1")) {
            familyadmin.setVisibility(View.VISIBLE);
        } else {
            familyadmin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        familyBackIv = (ImageView) findViewById(R.id.iv_family_back);
        familyAdd = (ImageView) findViewById(R.id.iv_family_add);
        familyHead = (ImageView) findViewById(R.id.iv_family_head);
        familyName = (TextView) findViewById(R.id.tv_family_name);
        familyadmin = (TextView) findViewById(R.id.tv_family_admin);
        familyRl = (RelativeLayout) findViewById(R.id.rl_family_item);
        listview = (ListView) findViewById(R.id.lv_family_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family;
    }

    /**
     * Binds rows straight from dataBeen, so the list and the request callbacks share one list;
     * getItem and getItemId return fixed values and are not used to find row data.
     */
    class MyAdapter extends BaseAdapter {
        private SlidingDetele item_sliding;
        private Uri uri;
        ArrayList<FamilyList.DataBean> ordered = new ArrayList<>();
        int adminIndex = 0;

        /**
         * This moves the admin (permission "1") to the front. Example: [A, B(admin), C] gives ordered
         * = [B] and adminIndex = 1, then A and C are appended, so the result is [B, A, C]. With no
         * admin, ordered stays empty in the first pass and the order is kept.
         */
        public MyAdapter() {
            // 管理员排在列表首位
            for (int i = 0; i < dataBeen.size(); i++) {
                if (dataBeen.get(i).getPermission().equals("1")) {
                    ordered.add(dataBeen.get(i));
                    adminIndex = i;
                }
            }
            for (int i = 0; i < dataBeen.size(); i++) {
                if (ordered.size() < 1) {
                    ordered.add(dataBeen.get(i));
                } else if (i != adminIndex) {
                    ordered.add(dataBeen.get(i));
                }
            }
            dataBeen.clear();
            dataBeen.addAll(ordered);
        }

        @Override
        public int getCount() {
            return dataBeen.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Recycled row views keep their earlier state, which is why each visibility and
            // listener below is set on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(FamilyActivity.this).inflate(R.layout.item_family_list, null);
            }
            ImageView itemFamilyHead = (ImageView) convertView.findViewById(R.id.item_family_head);
            TextView itemFamilyName = (TextView) convertView.findViewById(R.id.item_family_name);
            TextView itemFamilyAdmin = (TextView) convertView.findViewById(R.id.item_family_admin);
            TextView itemFamilyAccept = (TextView) convertView.findViewById(R.id.item_family_accept);
            RelativeLayout itemFamilyDetele = (RelativeLayout) convertView.findViewById(R.id.item_family_detele);
            SlidingDetele item_sliding = (SlidingDetele) convertView.findViewById(R.id.item_sliding);
            // Sliding is reset on each bind and locked again below only for the admin row at
            // position 0, or for every row when the current user is not first in the list.
            item_sliding.setLocked(false);
            View line = convertView.findViewById(R.id.item_family_accept_line);
            // The divider is hidden only on the last row.
            if ((dataBeen.size() - 1) == position) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            // The add button is shown only when the logged-in user is the first member, which
            // after reordering is the permission "1" member if the list has one.
            if (uid != null && dataBeen != null && dataBeen.size() > 0 && uid.equals(dataBeen.get(0).getUid())) {
                familyAdd.setVisibility(View.VISIBLE);
            } else {
                familyAdd.setVisibility(View.INVISIBLE);
            }
            FamilyList.DataBean data = dataBeen.get(position);
            // A pending member who is not the logged-in user gets a preset avatar chosen by
            // identity; a null, missing or unmatched identity uses the father avatar.
            if (!(uid.equals(dataBeen.get(position).getUid())) && dataBeen.get(position).getState().equals("0")) {//待同意的用户
                String identity;
                try {
                    identity = "";
                    if (data != null) {
                        identity = data.getIdentity();
                    }
                    if (identity == null) {
                        identity = "";
                    }

                } catch (Exception e) {
                    identity = "";
                }
                switch (identity) {
                    case "爸爸":
                        itemFamilyHead.setImageResource(R.mipmap.avatar_father);
                        break;
                    case "妈妈":
                        itemFamilyHead.setImageResource(R.mipmap.avatar_mother);
                        break;
                    case "爷爷":
                        itemFamilyHead.setImageResource(R.mipmap.avatar_grandpa);
                        break;
                    case "奶奶":
                        itemFamilyHead.setImageResource(R.mipmap.avatar_grandma);
                        break;
                    case "外公":
                        itemFamilyHead.setImageResource(R.mipmap.avatar_grandfather);
                        break;
                    case "外婆":
                        itemFamilyHead.setImageResource(R.mipmap.avatar_grandmother);
                        break;
                    default:
                        itemFamilyHead.setImageResource(R.mipmap.avatar_father);
                        break;
                }

            } else {
                // Other members load domain plus image path with a circular crop, using the father
                // avatar as placeholder or when the path is empty.
                String url = domain + data.getImage();
                if (!TextUtils.isEmpty(data.getImage())) {
                    Glide.with(FamilyActivity.this).load(url).placeholder(R.mipmap.avatar_father)
                            .transform(new GlideCircleTransform(FamilyActivity.this))
                            .into(itemFamilyHead);
                } else {
                    itemFamilyHead.setImageResource(R.mipmap.avatar_father);
                }
            }

            // The label is the nickname with the identity in brackets, or the guardian string when
            // the identity is empty; for example, nickname "Li" with identity "妈妈" shows "Li
            // (妈妈)".
            if (TextUtils.isEmpty(dataBeen.get(position).getIdentity())) {
                itemFamilyName.setText(dataBeen.get(position).getNickname() + " (" + getStr(R.string.guardian) + ")");
            } else {
                itemFamilyName.setText(dataBeen.get(position).getNickname() + " (" + dataBeen.get(position).getIdentity() + ")");
            }

            // Accept is withheld only from the admin shown at position 0.
            boolean showAccept = true;
            if (position == 0 && dataBeen.get(position).getPermission().equals("1")) {
                itemFamilyAdmin.setVisibility(View.VISIBLE);
                item_sliding.setLocked(true);
                showAccept = false;
            } else {
                itemFamilyAdmin.setVisibility(View.INVISIBLE);
            }
            // Every row's slide-to-delete is locked unless the logged-in user heads the list.
            if (!uid.equals(dataBeen.get(0).getUid())) {
                item_sliding.setLocked(true);
            }
            //该成员不是当前登录用户，并且状态为待同意
            if (!(uid.equals(dataBeen.get(position).getUid())) && dataBeen.get(position).getState().equals("0")) {
                //如果是第一个户主不显示同意按钮
                if (showAccept) {
                    itemFamilyAccept.setVisibility(View.VISIBLE);
                } else {
                    itemFamilyAccept.setVisibility(View.GONE);
                }
            } else {
                itemFamilyAccept.setVisibility(View.GONE);
            }
            // Both click handlers capture this bind's position, so after a list change they act on
            // the row's current index.
            itemFamilyAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    proformRequst("1", position);
                }
            });
            itemFamilyDetele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FamilyList.DataBean dataBean = dataBeen.get(position);
                    showDialogDetle(dataBean, position);
                }
            });

            return convertView;
        }
    }
}
