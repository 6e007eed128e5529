/*
 * Drives the settings screen: a header with the user's avatar and nickname, plus a list of rows
 * that open other screens, gate device actions on a cached online flag, check for app updates, and
 * start WeChat Pay renewals. initView binds every row's views, settingFragmentItem fills their
 * icons and labels, initListener routes all rows to onClick, and initData loads cached device
 * state and then refreshes the header from the local user record and the server. Payment is a
 * two-step path: without a stored WeChat openId, start2Pay first runs a ShareSDK WeChat login
 * whose listener saves the openId and calls start2Pay again with the pay_year field. Network
 * replies come back through RollerSkatesService callbacks and are turned into toasts, dialogs or
 * header updates.
 */
package com.bradavan.mstirling.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bradavan.mstirling.activities.AccountInformationActivity;
import com.bradavan.mstirling.activities.DownloadActivity;
import com.bradavan.mstirling.activities.FadedegreeActivity;
import com.bradavan.mstirling.activities.FeedbackActivity;
import com.bradavan.mstirling.activities.MsgMgrActivity;
import com.bradavan.mstirling.activities.PayHistoryActivity;
import com.bradavan.mstirling.activities.SleepModeActivity;
import com.bradavan.mstirling.activities.UploadActivity;
import com.bradavan.mstirling.activities.UserHelpActivity;
import com.bradavan.mstirling.common.Constants;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.GlideCircleTransform;
import com.bradavan.mstirling.misc.PicassoImageLoader;
import com.bradavan.mstirling.result.AvatarCallBack;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.OrderResult;
import com.bradavan.mstirling.result.Rechange;
import com.bradavan.mstirling.result.UpdateData;
import com.bradavan.mstirling.result.UserResult;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Acts as the click listener for every row and as the avatar callback handed to
 * AccountInformationActivity, so avatar changes made there reach the cached user object.
 */
public class SettingFragment extends SupperFragment implements View.OnClickListener, AvatarCallBack {
    final boolean debug_pay = false;
    protected RelativeLayout rlFragmentSettingHead;
    protected RelativeLayout rlFragmentLocation;
    protected RelativeLayout rlFragmentSleep;
    protected RelativeLayout rlFragmentDown;
    protected RelativeLayout rlFragmentUser;
    protected RelativeLayout rlFragmentVersion;
    protected RelativeLayout rlFragmentHelp;
    protected RelativeLayout rlFragmentFeedback;
    protected RelativeLayout rlFragmentMsgMgr;
    protected RelativeLayout rlFragmentPay;
    protected RelativeLayout rlFragmentPay_OneYear;
    protected RelativeLayout rlFragmentPayHistory;

    protected ImageView ivFragmentSettingIcon;
    protected TextView tvFragmentSettingNickname;
    protected ImageView ivFragmentSettingLocationIcon;
    protected TextView tvFragmentSettingLocationText;
    protected ImageView ivFragmentSettingSleepIcon;
    protected TextView tvFragmentSettingSleepText;
    protected ImageView ivFragmentSettingDownIcon;
    protected TextView tvFragmentSettingDownText;
    protected ImageView ivFragmentSettingUserIcon;
    protected TextView tvFragmentSettingUserText;
    protected ImageView ivFragmentSettingVersionIcon;
    protected TextView tvFragmentSettingVersionText;
    protected ImageView ivFragmentSettingHelpIcon;
    protected TextView tvFragmentSettingHelpText;
    protected ImageView ivFragmentSettingFeedbackIcon;
    protected ImageView ivFragmentSettingMsgMgrIcon;
    protected TextView tvFragmentSettingMsgMgrText;
    protected ImageView ivFragmentSettingPayIcon;
    protected ImageView ivFragmentSettingPayOneYearIcon;
    protected ImageView ivFragmentSettingPayHistoryIcon;
    protected TextView tvFragmentSettingFeedbackText;
    protected TextView tvFragmentSettingPayText;
    protected TextView tvFragmentSettingPayOneYearText;
    protected TextView tvFragmentSettingPayHistoryText;

    private User user;
    /**
     * Neither observable is assigned or subscribed in this class; requests go through
     * RollerSkatesService callbacks instead.
     */
    private Observable<UserResult> userDataObservable;
    private Observable<UpdateData> updateObservable;
    /**
     * Set only when the user confirms an update download, and handed to the DownloadActivity
     * helper that performs it.
     */
    private DownloadManager downloadManager;
    /**
     * Device serial read from preferences in initData and sent with shutdown and pay-order
     * requests; empty string when nothing is stored.
     */
    private String serial_no;
    /**
     * Cached once in initData from the "online" preference; location, sleep and shutdown rows
     * refuse to open while it is false.
     */
    boolean device_online = false;
    /**
     * Renewal length in years (0.5 or 1) from the last pay click, kept so the WeChat login
     * callback can resume the same purchase.
     */
    float pay_year = 0.5f;

    /**
     * Completes the login step of start2Pay; only the user-info action is handled, and that is the
     * action triggered by showUser.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener(){

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            platform.getDb().getUserId();
            // The platform DB user id is taken as the WeChat openId; once stored, start2Pay finds
            // it and goes straight to ordering.
            if(i == Wechat.ACTION_USER_INFOR){
                PlatformDb platformDb = platform.getDb();//获取数平台数据DB
               String wx_openId = platformDb.getUserId();
                DeviceDaemonService.setWxOpenId(wx_openId);
                start2Pay(pay_year);
            }
        }

        @Override
        public void onError(Platform platform, int messageWhat, Throwable throwable) {
            // Dropping the account after a failed or cancelled login means the next pay click
            // starts a fresh authorization.
            if(messageWhat == Wechat.ACTION_USER_INFOR){
                platform.removeAccount();
            }
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if(i == Wechat.ACTION_USER_INFOR){
                platform.removeAccount();
            }
        }
    };
    @Override
    protected void initData() {
        // Writes into the row views found by initView, so those lookups must already be done or
        // these calls fail on null views.
        settingFragmentItem();
        serial_no = PreferencesUtil.getString(getActivity(),"serial_no","");
        device_online = PreferencesUtil.getBoolean(getActivity(),"online",false);
        // The server fetch and upDataHead both write the header: upDataHead shows cached values at
        // once, and the later reply overwrites them.
        getUserInfoData();
        upDataHead();
    }

    @Override
    public void onShow() {
        // Reloads the avatar each time the fragment is shown, so a URL set by changeAvatarSuccess
        // appears without another server call.
        if(user != null &&  user.image != null && !TextUtils.isEmpty(user.image)){
            Glide.with(getActivity())
                    .load(user.image).transform(new GlideCircleTransform(getActivity()))
                    .placeholder(R.mipmap.avatar3x)
                    .into(ivFragmentSettingIcon);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void getUserInfoData() {
        // Starts from the shared user-info parameters and adds the action name the server
        // dispatches on.
        Map<String, String> paramsMap = ParamsHelper.buildUserInfoParams();
        paramsMap.put("action","get_user_info");
        RollerSkatesService.getUserInfo( paramsMap,new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                UserResult ur =  (UserResult) result.getOb();
                userInfoResult(ur);
            }
            @Override
            public void onError(String strResult, Throwable throwable) {
                failure(throwable);
            }
        });
    }


    /**
     * Copies the server's avatar, nickname and identity into the local user row, saves it, and
     * redraws the header.
     */
    private void userInfoResult(UserResult userResult) {
        try{
            // All three checks must pass; if the request succeeded but the fragment is hidden or
            // detached, the else branch still toasts errmsg.
            if (userResult.errcode.equals("200")&& getUserVisibleHint()&&getActivity()!=null) {
                User currentUser = App.getInstance().getCurrentUser();
                user = User.getUserById(currentUser.uid);
                if (user!=null){
                user.image = "http://" + Constants.HOST + "/" + userResult.data.image;
                user.nickname = userResult.data.nickname;
                user.identity=userResult.data.identity;
                    user.save();
                    Glide.with(getActivity())
                            .load(user.image).transform(new GlideCircleTransform(getActivity()))
                            .placeholder(R.mipmap.avatar3x)
                            .into(ivFragmentSettingIcon);
                // An empty server nickname falls back to the "no identify" text rather than
                // leaving the old name in place.
                if (!TextUtils.isEmpty(userResult.data.nickname)){
                    tvFragmentSettingNickname.setText(userResult.data.nickname);
                }else{
                    tvFragmentSettingNickname.setText(getStr(R.string.no_identify));
                }
                }else{
                tvFragmentSettingNickname.setText(getStr(R.string.no_identify));
                ivFragmentSettingIcon.setImageDrawable(getResources().getDrawable(R.mipmap.avatar3x));
            }
                } else {
                    showToast(userResult.errmsg);
                }
        }catch (Exception ex){}
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_fragment_setting_head) {
            // Stores the "setting" preference as "2" and registers this fragment as the avatar
            // callback before opening the account screen.
            PreferencesUtil.putString(getActivity().getApplicationContext(), "setting", "2");
            AccountInformationActivity.setAvatarCb(this);
            startNewActivity(AccountInformationActivity.class, true);
        } else if (view.getId() == R.id.incl_fragment_set_location) {
            if(device_online) {
                startNewActivity(UploadActivity.class, false);
            }else{
                // The offline message is three resource strings joined: device title, offline, and
                // operation failure.
                showToast(getStr(R.string.device_title) + getStr(R.string.offline) + getStr(R.string.operator_failure));
            }
        } else if (view.getId() == R.id.incl_fragment_msg_mgr) {
            startNewActivity(MsgMgrActivity.class, false);
        } else if (view.getId() == R.id.incl_fragment_set_sleep) {
            if(device_online) {
                startNewActivity(SleepModeActivity.class, false);
            }else{
                showToast(getStr(R.string.device_title) + getStr(R.string.offline) + getStr(R.string.operator_failure));
            }
        } else if (view.getId() == R.id.incl_fragment_set_dwon) {
            if(device_online) {
                showShutdownDialog();
            }else{
                showToast(getStr(R.string.device_title) + getStr(R.string.offline) + getStr(R.string.operator_failure));
            }
        } else if (view.getId() == R.id.incl_fragment_set_user) {
            startNewActivity(FadedegreeActivity.class, false);
        } else if (view.getId() == R.id.incl_fragment_set_version) {
            proformUpdate();
        } else if (view.getId() == R.id.incl_fragment_set_help) {
            startNewActivity(UserHelpActivity.class, false);
        } else if (view.getId() == R.id.incl_fragment_set_feedback) {
            startNewActivity(FeedbackActivity.class, false);
        } else if (view.getId() == R.id.incl_fragment_pay) {
            // pay_year is set before the call because start2Pay may detour through WeChat login,
            // which resumes from this field.
            pay_year = 0.5f;
            start2Pay(0.5f);
        }else if (view.getId() == R.id.incl_fragment_pay_one_year) {
            pay_year = 1f;
            start2Pay(1f);
        }else if (view.getId() == R.id.incl_fragment_pay_history) {
            startNewActivity(PayHistoryActivity.class, false);
        }
    }

    /**
     * Builds a random string of iLength characters drawn from digits only, or from digits and
     * letters, and retries until the result contains at least two digits.
     */
    public static String createRandom(boolean bRanbumNumber,int iLength){
        // The mixed table has 60 characters: 10 digits, 24 lowercase letters without l and o, and
        // 26 uppercase letters.
        String strTable = bRanbumNumber?"1234567890":"1234567890abcdefghijkmnpqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int len = strTable.length();
        boolean bDone = true;
        String retStr = "";
        do{
            retStr = "";
            int count = 0;
            // Math.random() * len lies in [0, len), so floor gives an index from 0 to len-1; with
            // the 10-digit table, 0.73 * 10 picks index 7.
            for (int i = 0; i < iLength; i++){
                double dblR = Math.random() * len;
                int intR = (int)Math.floor(dblR);
                char c = strTable.charAt(intR);
                if ( ('0' <= c) && (c <= '9') ){
                    count++;
                }
                retStr += strTable.charAt(intR);
            }
            // The loop runs again while bDone stays true, so callers must pass iLength of at least
            // 2 or it never returns; with digits only, one pass is enough.
            if ( count >= 2 ){
                bDone = false;
            }
        } while ( bDone );
        return retStr;
    }
    /**
     * Orders a renewal for the given years and opens WeChat Pay, or first collects a WeChat openId
     * through ShareSDK login when none is stored.
     */
    void start2Pay(float years){
        String strOpenId = DeviceDaemonService.getmWxOpenId();
        if(strOpenId!=null&&strOpenId.length()!=0) {
            // Zero or negative years sends no order and shows no message.
            if(years>0){
                int count = 0;
                Rechange[] rechanges = App.getInstance().getRechangePackages();
                // Looks for the package whose month count matches the years asked for, and takes
                // its user_amount as the amount to order.
                if(rechanges!=null&&rechanges.length>0) {
                    for(int ix=0;ix<rechanges.length;ix++){
                        // Defaults to six months when the package's month string does not parse as
                        // an integer.
                        int months = 6;
                        try{
                            months = Integer.parseInt(rechanges[ix].getMonths());
                        }catch (Exception ex){}
                        // For example, "12" gives 12 / 12.0f = 1.0 and matches a one-year click,
                        // and "6" gives 0.5 and matches a half-year click; if nothing matches,
                        // count stays 0 and is still sent.
                        float v = months/12.0f;
                        if(years == v){
                            count = rechanges[ix].getUser_amount();
                            break;
                        }
                    }
                }
                Map<String, String> paramsMap = ParamsHelper.buildPayParams(serial_no,strOpenId,count);
                RollerSkatesService.getPayOrder(paramsMap,new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult result) {
                        OrderResult order = (OrderResult) result.getOb();
                        // A null order ends the flow without any message; only a failed request
                        // reaches onError's toast.
                        if (order != null) {
                            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
                            if (api != null) {
                                // 将该app注册到微信
                                api.registerApp("YOUR_WECHAT_APP_ID");

                                // Fills a WeChat Pay request from the server-side prepay order:
                                // prepay id, nonce, timestamp and signature come from the order,
                                // and the package value is the fixed "Sign=WXPay".
                                PayReq req = new PayReq();
                                req.appId = "YOUR_WECHAT_APP_ID";
                                req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                                req.prepayId = order.getPrepay_Id();
                                req.nonceStr = order.getNonceStr();
                                req.timeStamp = order.getTimeStamp();
                                req.packageValue = "Sign=WXPay";
                                req.sign = order.getPaySign();
                                // extData holds a half-year or one-year description followed by
                                // the order's expiry time in minutes; any years other than 0.5 get
                                // the one-year text.
                                if(years == 0.5){
                                    req.extData =  "菠萝鱼续费半年,"+order.getExpire_time()+"分钟后超时";
                                }else{
                                    req.extData =  "菠萝鱼续费一年,"+order.getExpire_time()+"分钟后超时";
                                }
                                api.sendReq(req);
                            }else{
                                showToast(getStr(R.string.create_order_fail));
                            }
                        }
                    }
                    @Override
                    public void onError(String strResult, Throwable throwable) {
                        showToast(getStr(R.string.create_order_fail));
                    }
                });

            }
        }else{
                // Login path: the account is cleared so showUser always asks for fresh
                // authorization, and SSOSetting(false) keeps client single sign-on on; the result
                // arrives in platformActionListener.
                ShareSDK.initSDK(getActivity());
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                plat.removeAccount();
                plat.setPlatformActionListener(platformActionListener);
                plat.SSOSetting(false);
                plat.showUser(null);
        }
    }


    private void proformUpdate() {
        // Sends the update-check parameters; the reply goes to updateResult and a failed request
        // to the shared failure handler.
        Map<String, String> paramsMap = ParamsHelper.checkUpdate();
        RollerSkatesService.updateApp( paramsMap,new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                UpdateData up =  (UpdateData) result.getOb();
                updateResult(up);
            }
            @Override
            public void onError(String strResult, Throwable throwable) {
                failure(throwable);
            }
        });
    }
    private void updateResult(UpdateData updateData) {

        if (updateData.errcode.equals("200")) {
            // Update code "1" means already current; "2" and "3" both offer the direct download
            // URL; any other code does nothing.
            switch (updateData.getData().getUpdate()) {
                case "1":
                    showToast(getStr(R.string.the_latest_version));
                    break;
                case "2":
                    showUpdateDialog(updateData.getData().getUrl_direct());
                    break;
                case "3":
                    showUpdateDialog(updateData.getData().getUrl_direct());
                    break;
            }
        } else {
            showToast(updateData.errmsg);
        }
    }

    /**
     * Reuses the shutdown dialog layout, replacing its message and the confirm label with update
     * texts.
     */
    private void showUpdateDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_shumdown, null);
        final TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialg_cancel);
        final TextView tvConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        tvContent.setText(getStr(R.string.update_latest_version));
        tvConfirm.setText(getStr(R.string.update));
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确认
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the system DownloadManager is fetched and passed to a
                // DownloadActivity instance, which is given the URL through initData.
                downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadActivity downloadActivity = new DownloadActivity(downloadManager);
                downloadActivity.initData(url);
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation before a remote shutdown; onClick opens this only while device_online
     * is true.
     */
    private void showShutdownDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_shumdown, null);
        final TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialg_cancel);
        final TextView tvConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        tvContent.setText(getStr(R.string.whether_remote_shutdown));
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确认
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shutdown is requested before the dialog closes; no reply is read here.
                requestShutdown();
                dialog.dismiss();
            }
        });
    }

    private void requestShutdown() {
        // Nothing is sent when the daemon service has no instance, and the user gets no message in
        // that case.
        if(DeviceDaemonService.getInstance()!=null){
            DeviceDaemonService.getInstance().shutDown(serial_no);
        }
    }
    /**
     * Turns a shutdown reply into a toast: errcode "200" shows the device-down text, anything else
     * shows the server's errmsg.
     */
    private void shutdownResult(BaseResult baseResult) {

        if (baseResult.errcode.equals("200")) {
            showToast(getStr(R.string.equipment_down));
        } else {
            showToast(baseResult.errmsg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fills the header from the locally stored user row, without any network call.
     */
    void upDataHead() {
        User currentUser = App.getInstance().getCurrentUser();
        if(currentUser!=null){
            // The local row is looked up by the logged-in uid; with no current user, the user
            // field keeps its earlier value.
            user =  User.getUserById(currentUser.uid);
            if(user!=null) {
                tvFragmentSettingNickname.setText(user.nickname);
            }
        }
        if(user != null &&  user.image != null && !TextUtils.isEmpty(user.image)){
            PicassoImageLoader.getUri(user.image);

            // dontAnimate avoids Glide's fade-in when the round-cropped avatar replaces the
            // placeholder.
            Glide.with(getActivity())
                    .load(user.image).transform(new GlideCircleTransform(getActivity()))
                    .dontAnimate()
                    .placeholder(R.mipmap.avatar3x)
                    .into(ivFragmentSettingIcon);

        }else {
            // No user or no image URL: the default avatar is shown directly.
            ivFragmentSettingIcon.setImageDrawable(getResources().getDrawable(R.mipmap.avatar3x));
        }
    }

    @Override
    protected void initView() {
        // Each list row is an included layout that reuses the same child ids, so icons and texts
        // are looked up inside their own row container, not in rootView.
        ivFragmentSettingIcon = (ImageView) rootView.findViewById(R.id.iv_fragment_setting_icon);
        tvFragmentSettingNickname = (TextView) rootView.findViewById(R.id.tv_fragment_setting_nickname);
        rlFragmentSettingHead = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_head);
        rlFragmentLocation = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_set_location);
        rlFragmentSleep = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_set_sleep);
        rlFragmentMsgMgr = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_msg_mgr);
        rlFragmentDown = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_set_dwon);
        rlFragmentUser = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_set_user);
        rlFragmentVersion = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_set_version);
        rlFragmentHelp = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_set_help);
        rlFragmentFeedback = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_set_feedback);
        rlFragmentPay = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_pay);
        rlFragmentPay_OneYear = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_pay_one_year);
        rlFragmentPayHistory = (RelativeLayout) rootView.findViewById(R.id.incl_fragment_pay_history);
        ivFragmentSettingLocationIcon = (ImageView) rlFragmentLocation.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingLocationText = (TextView) rlFragmentLocation.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingSleepIcon = (ImageView) rlFragmentSleep.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingSleepText = (TextView) rlFragmentSleep.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingDownIcon = (ImageView) rlFragmentDown.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingDownText = (TextView) rlFragmentDown.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingUserIcon = (ImageView) rlFragmentUser.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingUserText = (TextView) rlFragmentUser.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingVersionIcon = (ImageView) rlFragmentVersion.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingVersionText = (TextView) rlFragmentVersion.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingHelpIcon = (ImageView) rlFragmentHelp.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingHelpText = (TextView) rlFragmentHelp.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingFeedbackIcon = (ImageView) rlFragmentFeedback.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingFeedbackText = (TextView) rlFragmentFeedback.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingMsgMgrIcon = (ImageView) rlFragmentMsgMgr.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingMsgMgrText = (TextView) rlFragmentMsgMgr.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingPayIcon = (ImageView) rlFragmentPay.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingPayText = (TextView) rlFragmentPay.findViewById(R.id.tv_fragment_setting_item_text);
        ivFragmentSettingPayOneYearIcon = (ImageView) rlFragmentPay_OneYear.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingPayOneYearText = (TextView) rlFragmentPay_OneYear.findViewById(R.id.tv_fragment_setting_item_text);
        // The divider is hidden on the feedback and pay-history rows only.
        View feedbackDivider = rlFragmentFeedback.findViewById(R.id.v_set_fragment_item);
        feedbackDivider.setVisibility(View.GONE);
        ivFragmentSettingPayHistoryIcon = (ImageView) rlFragmentPayHistory.findViewById(R.id.iv_fragment_setting_item_icon);
        tvFragmentSettingPayHistoryText = (TextView) rlFragmentPayHistory.findViewById(R.id.tv_fragment_setting_item_text);
        View setFragmentPayitem = rlFragmentPayHistory.findViewById(R.id.v_set_fragment_item);
        setFragmentPayitem.setVisibility(View.GONE);
    }

    private void settingFragmentItem() {
        // Each row gets its own icon and label here, since the shared row layout carries none; all
        // three pay rows use the same icon.
        ivFragmentSettingLocationIcon.setImageResource(R.mipmap.list_icon_location);
        tvFragmentSettingLocationText.setText(getStr(R.string.location_mode));
        ivFragmentSettingSleepIcon.setImageResource(R.mipmap.list_icon_sleep);
        ivFragmentSettingMsgMgrIcon.setImageResource(R.mipmap.msg_mgr);
        tvFragmentSettingMsgMgrText.setText(getStr(R.string.msg_mgr_title));
        tvFragmentSettingSleepText.setText(getStr(R.string.sleep_mode));
        ivFragmentSettingDownIcon.setImageResource(R.mipmap.list_icon_remote);
        tvFragmentSettingDownText.setText(getStr(R.string.remote_shutdown));
        ivFragmentSettingUserIcon.setImageResource(R.mipmap.list_icon_about);
        tvFragmentSettingUserText.setText(getStr(R.string.about_us));
        ivFragmentSettingVersionIcon.setImageResource(R.mipmap.list_icon_upgrade);
        tvFragmentSettingVersionText.setText(getStr(R.string.version_upgrade));
        ivFragmentSettingHelpIcon.setImageResource(R.mipmap.list_icon_help);
        tvFragmentSettingHelpText.setText(getStr(R.string.use_help));
        ivFragmentSettingFeedbackIcon.setImageResource(R.mipmap.list_icon_feedback);
        tvFragmentSettingFeedbackText.setText(getStr(R.string.feedback));
        ivFragmentSettingPayIcon.setImageResource(R.mipmap.list_icon_pay);
        tvFragmentSettingPayText.setText(getStr(R.string.pay_half_year));
        ivFragmentSettingPayOneYearIcon.setImageResource(R.mipmap.list_icon_pay);
        tvFragmentSettingPayOneYearText.setText(getStr(R.string.pay_one_year));
        ivFragmentSettingPayHistoryIcon.setImageResource(R.mipmap.list_icon_pay);
        tvFragmentSettingPayHistoryText.setText(getStr(R.string.pay_history));
    }

    @Override
    protected void initListener() {
        // Every row sends clicks to onClick, which tells them apart by view id.
        rlFragmentSettingHead.setOnClickListener(this);
        rlFragmentLocation.setOnClickListener(this);
        rlFragmentSleep.setOnClickListener(this);
        rlFragmentDown.setOnClickListener(this);
        rlFragmentUser.setOnClickListener(this);
        rlFragmentVersion.setOnClickListener(this);
        rlFragmentHelp.setOnClickListener(this);
        rlFragmentFeedback.setOnClickListener(this);
        rlFragmentMsgMgr.setOnClickListener(this);
        rlFragmentPay.setOnClickListener(this);
        rlFragmentPay_OneYear.setOnClickListener(this);
        rlFragmentPayHistory.setOnClickListener(this);
    }

    @Override
    public int getFragmentId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void changeAvatarSuccess(String strUrl) {
        // A null or empty URL, or no loaded user, leaves the current avatar in place.
        if(strUrl !=null&&strUrl.length()>0&&user!=null) {
            user.image = strUrl;
        }
    }
}
