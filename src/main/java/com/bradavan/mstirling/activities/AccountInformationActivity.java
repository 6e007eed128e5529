/*
 * Shows the signed-in user's avatar, nickname, identity and phone, and lets the user change them
 * or log out. The header is filled by upDataHead, which runs from initData and again on every
 * onStart. Tapping the avatar row sets up GalleryFinal and opens a bottom sheet; a gallery or
 * camera pick then flows through onHanlderResultCallback into a three-step chain: uploadAvatar,
 * then uploadAvatarResult, then uploadResult. Nickname and password rows open
 * AccountInformationSettingActivity, and the identity row opens StatusActivity. Their replies come
 * back through onActivityResult, which matches on resultCode.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.permission.EasyPermissions;

import com.bumptech.glide.Glide;
import com.bradavan.mstirling.common.Constants;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.GlideCircleTransform;
import com.bradavan.mstirling.misc.PicassoImageLoader;
import com.bradavan.mstirling.result.AvatarCallBack;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.UploadImageResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AccountInformationActivity extends SupperActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private ImageView accountBackIv;
    protected RelativeLayout rlAccountInformationHead;
    protected ImageView ivAccountInformationHead;
    protected TextView tvAccountInformationNickname;
    protected RelativeLayout rlAccountInformationNickname;
    protected TextView tvAccoutSettingIdentity;
    protected RelativeLayout rlAccountInformationIdentity;
    protected RelativeLayout rlAccountInformationPassword;
    protected TextView tvAccoutSettingExit;
    private TextView tvPhone;
    protected RelativeLayout rlPayOneYear, rlPayTwoYear;

    private Intent intent;

    private Dialog dialog;
    private View inflate;
    private TextView choosePhoto;
    private TextView takePhoto;
    private TextView cancelPhoto;

    /**
     * Request codes handed to GalleryFinal; the shared result callback ignores them, so gallery
     * and camera picks are uploaded the same way.
     */
    private final int REQUEST_CODE_GALLERY = 1001;
    /**
     * Media types used for the two multipart parts built by prepareFilePart and
     * createPartFromString.
     */
    public static final String IMGJPEG = "image/jpeg";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    private final int REQUEST_CODE_CAMERA = 1000;
    /**
     * Request code passed to EasyPermissions; the granted or denied result arrives through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Holds the picked file's path until the image upload succeeds, then the absolute server URL;
     * uploadResult reads it after the profile update returns.
     */
    private String avatarLocalPath;
    /**
     * Database record for the signed-in user, looked up only while still null in upDataHead;
     * uploadResult writes the new avatar URL through it.
     */
    private User user;
    /**
     * In-memory user from App, used only to get the uid for the database lookup.
     */
    private User currentUser;

    @Override
    protected void initData() {
        // onStart repeats this refresh, so the header also updates whenever the screen comes back
        // into view.
        upDataHead();
    }


    @Override
    protected void onStart() {
        // Because user is looked up only while null, later refreshes reuse the record loaded the
        // first time.
        upDataHead();
        super.onStart();
    }

    @Override
    protected void initListener() {
        accountBackIv.setOnClickListener(this);
        rlAccountInformationHead.setOnClickListener(this);
        rlAccountInformationNickname.setOnClickListener(this);
        rlAccountInformationIdentity.setOnClickListener(this);
        rlAccountInformationPassword.setOnClickListener(this);
        tvAccoutSettingExit.setOnClickListener(this);
        rlPayOneYear.setOnClickListener(AccountInformationActivity.this);
        rlPayTwoYear.setOnClickListener(AccountInformationActivity.this);

    }

    @Override
    protected void initView() {
        accountBackIv = (ImageView)findViewById(R.id.account_back_iv);
        rlAccountInformationHead = (RelativeLayout)findViewById(R.id.rl_account_information_head);
        ivAccountInformationHead = (ImageView)findViewById(R.id.iv_account_information_head);
        tvAccountInformationNickname = (TextView)findViewById(R.id.tv_account_information_nickname);
        rlAccountInformationNickname = (RelativeLayout)findViewById(R.id.rl_account_information_nickname);
        tvAccoutSettingIdentity = (TextView)findViewById(R.id.tv_accout_setting_identity);
        rlAccountInformationIdentity = (RelativeLayout)findViewById(R.id.rl_account_information_identity);
        rlAccountInformationPassword = (RelativeLayout)findViewById(R.id.rl_account_information_password);
        tvAccoutSettingExit = (TextView)findViewById(R.id.tv_accout_setting_exit);
        tvPhone = (TextView) findViewById(R.id.tv_accout_setting_phone);
        rlPayOneYear = (RelativeLayout) findViewById(R.id.rl_account_information_pay_one_year);
        rlPayTwoYear = (RelativeLayout) findViewById(R.id.rl_account_information_pay_two_year);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_information;
    }

    /**
     * Static, so one callback is shared by every instance; it stays set until replaced, and
     * uploadResult notifies it after a successful avatar change.
     */
    static public void setAvatarCb(AvatarCallBack cb) {
        mAvatarCb = cb;
    }
    static AvatarCallBack mAvatarCb = null;

    @Override
    public void onClick(View v) {
        // Handles both the page rows and the three bottom-sheet buttons, because showDialog
        // registers this activity as their listener.
        if (v.getId()==R.id.account_back_iv){
            startNewActivity(HomeActivity.class,true);
        } else  if (v.getId()==R.id.rl_account_information_head){
            // GalleryFinal is configured here, before the user can tap either sheet option that
            // opens the gallery or camera.
            showDialog();
            pickImage();
        } else if (v.getId()==R.id.rl_account_information_nickname){
            proformActivity(0);
        }else if (v.getId()==R.id.rl_account_information_identity){
            // The reply is read in onActivityResult through its resultCode of -2, not through this
            // request code.
            intent = new Intent(this,StatusActivity.class);
            startActivityForResult(intent,0);
        }else if (v.getId()==R.id.rl_account_information_password){
            proformActivity(1);
        }else if (v.getId()==R.id.tv_accout_setting_exit){
            // Logout clears the token on both the in-memory user and the database record, then
            // empties the saved "password" and "setting" preferences before opening the login
            // screen.
            User user = App.getInstance().getCurrentUser();
            User storedUser = User.getUserById(user.uid);
            storedUser.token = "";
            storedUser.save();
            user.token = "";
            user.save();

            PreferencesUtil.putString(this.getApplicationContext(), "password", "");
            PreferencesUtil.putString(this.getApplicationContext(), "setting", "");
            startNewActivity(LoginActivity_.class,true);
        }else if (v.getId()==R.id.takePhoto){
            // The sheet is dismissed before the camera or gallery opens, so it is gone when the
            // user returns.
            dialog.dismiss();
            this.requestCameraPermissions();
        }else if (v.getId()==R.id.choosePhoto){
            dialog.dismiss();
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, onHanlderResultCallback);
        }else if (v.getId()==R.id.cancelphoto){
            dialog.dismiss();
        }else if (v.getId() == R.id.rl_account_information_pay_one_year){
            start2Pay(1);
        }else if (v.getId() == R.id.rl_account_information_pay_two_year){
            start2Pay(2);
        }

    }

    /**
     * Called by the two pay rows with a number of years, 1 or 2.
     */
    void start2Pay(int years){
    }

    // 返回键回到首页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back (repeat count 0) goes home and is consumed; held-key
        // repeats and all other keys get the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0){
            startNewActivity(HomeActivity.class,true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    /**
     * The "account" extra picks the mode of the settings screen: 0 edits the nickname and 1
     * changes the password; request code 1.
     */
    private void proformActivity(int value) {
        Intent intent = new Intent(this,AccountInformationSettingActivity.class);
        intent.putExtra("account",value);
        startActivityForResult(intent,1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies are matched on resultCode: -1 (RESULT_OK) carries a new nickname under
        // "account", and -2 carries an identity. A reply with no Intent, such as a cancel, changes
        // nothing.
        if (data != null){
            switch (resultCode){
                case -2:
                    String status = data.getStringExtra("account");
                    tvAccoutSettingIdentity.setText(status);
                    break;
                case -1:
                    String name = data.getStringExtra("account");
                    tvAccountInformationNickname.setText(name);
                    break;

                default:
                    break;
            }
        }
    }

    // dialog获取
    private void showDialog(){
        // A new Dialog is built on every call; the fields keep the latest one, which the button
        // handlers dismiss.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        //初始化控件
        choosePhoto = (TextView) inflate.findViewById(R.id.choosePhoto);
        takePhoto = (TextView) inflate.findViewById(R.id.takePhoto);
        cancelPhoto = (TextView) inflate.findViewById(R.id.cancelphoto);
        //赋值点击事件
        choosePhoto.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        cancelPhoto.setOnClickListener(this);
        //将布局设置给Dialog
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // With BOTTOM gravity, lp.y lifts the sheet 20 pixels above the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;  //设置Dialog距离底部的距离
//       将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();//显示对话框
    }

    private void requestCameraPermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        // When the permission is missing, the camera is opened later from onPermissionsGranted; a
        // denial leaves the screen as it is.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.scanner_permission_hi),
                    REQUEST_CAMERA_PERMISSION,
                    perms);
        } else {
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, onHanlderResultCallback);
        }
    }

    private GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Only the first returned photo is uploaded; an empty or null list and any failure are
            // ignored.
            if (resultList != null && !resultList.isEmpty()) {
                avatarLocalPath = resultList.get(0).getPhotoPath();
                uploadAvatar(avatarLocalPath);
            }
        }
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(List<String> perms) {
        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, onHanlderResultCallback);
    }

    @Override
    public void onPermissionsDenied(List<String> perms) {
    }

    public void pickImage() {
        // Sets the global GalleryFinal configuration: red title bar, camera allowed, editing on,
        // and a forced square 600 by 600 crop, with PicassoImageLoader loading the thumbnails.
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(getResources().getColor(R.color.red))
                .build();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableCrop(true)
                .setCropHeight(600)
                .setCropWidth(600)
                .setEnableEdit(true)
                .setForceCrop(true)
                .setCropSquare(true)
                .build();
        ImageLoader imageloader = new PicassoImageLoader();
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageloader, theme)
                .setFunctionConfig(functionConfig)
                .build();
        GalleryFinal.init(coreConfig);
    }

    public void uploadAvatarResult(UploadImageResult uploadResult) {
        if (uploadResult != null && uploadResult.getErrcode().equals("200")) {
            String strPath = uploadResult.getData().getUrl();
            avatarLocalPath = "http://" + Constants.HOST + "/" + strPath;
            if (strPath != null && strPath.length() > 0) {
                RollerSkatesService.setUserInfo(ParamsHelper.buildSetUserInfo("image", strPath), new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult result) {
                        BaseResult baseResult = (BaseResult) result.getOb();
                        uploadResult(baseResult);
                    }
                    @Override
                    public void onError(String strResult, Throwable throwable) {
                        netFailure(throwable);
                    }
                });
            }
        }
    }

    /**
     * Step one: sends the picked file as part "image" with its own file name, plus a text part
     * "image_path" holding the local path; success continues in uploadAvatarResult.
     */
    private void uploadAvatar(String filePath) {
        HashMap<String, RequestBody> maps = new HashMap<>();
        MultipartBody.Part body = prepareFilePart("image", filePath);
        maps.put("image_path", createPartFromString(filePath));
        RollerSkatesService.setDeviceAdminInfoIcon(maps, body, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                UploadImageResult uploadResult = (UploadImageResult) result.getOb();
                uploadAvatarResult(uploadResult);
            }
            @Override
            public void onError(String strResult, Throwable throwable) {
                netFailure(throwable);
            }
        });
    }

    public void uploadResult(BaseResult uploadResult) {
        // Step three: on "200", shows the new avatar from the absolute URL, notifies mAvatarCb,
        // and stores the URL in user.image so that later refreshes load it; otherwise the server
        // message is shown.
        if (uploadResult.errcode.equals("200")) {
            showToast(getStr(R.string.avatar_upload_success));
            Uri uri = PicassoImageLoader.getUri(avatarLocalPath);
            glideLoadImage( uri);

            if (mAvatarCb != null) {
                mAvatarCb.changeAvatarSuccess(avatarLocalPath);
            }
            user.image = avatarLocalPath;
            user.save();
        }  else {
            showToast(uploadResult.errmsg);
        }
    }

    /**
     * Shared error handler for both network calls; the Throwable's details are not shown.
     */
    public void netFailure(Throwable e) {
        showToast(getStr(R.string.net_error));
    }

    /**
     * Draws the image as a circle with no fade-in, showing the default avatar until loading
     * finishes.
     */
    void glideLoadImage(final Uri uri){
        Glide.with(AccountInformationActivity.this)
                .load(uri)
                .transform(new GlideCircleTransform(AccountInformationActivity.this))
                .dontAnimate()
                .placeholder(R.mipmap.avatar3x)
                .into(ivAccountInformationHead);
    }

    /**
     * Shows the default avatar when there is no user or no image URL. The phone label is set only
     * for a non-empty username, so otherwise it keeps its current text; with no user, all three
     * labels are cleared.
     */
    void upDataHead(){
        if (user == null) {
            currentUser = App.getInstance().getCurrentUser();
            if (currentUser != null) {
                user = User.getUserById(currentUser.uid);
            }
        }
        if (user != null && !TextUtils.isEmpty(user.image)) {
            Uri uri = PicassoImageLoader.getUri(user.image);
            glideLoadImage(uri);
        } else {
            ivAccountInformationHead.setImageResource(R.mipmap.avatar3x);
        }
        if (user != null){
            tvAccountInformationNickname.setText(user.nickname);
            tvAccoutSettingIdentity.setText(user.identity);
            if (!TextUtils.isEmpty(user.username)){
                tvPhone.setText(user.username);
            }
        } else {
            tvAccountInformationNickname.setText("");
            tvAccoutSettingIdentity.setText("");
            tvPhone.setText("");
        }
    }

    /**
     * The file is always labelled image/jpeg, whatever format it actually has.
     */
    private MultipartBody.Part prepareFilePart(String partName, String path) {
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse(IMGJPEG), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    private RequestBody createPartFromString(String descriptionString) {
        // Sends the string as the body of a part whose content type is multipart/form-data.
        return RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), descriptionString);
    }
}
