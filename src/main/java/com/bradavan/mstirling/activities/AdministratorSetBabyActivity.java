/*
 * Shows and edits the profile of the device whose serial number is stored in preferences:
 * nickname, relation, birth date, sex, height, weight, phone, expiry time and avatar. initData
 * asks the server for the device info. A 200 reply fills the rows and caches them in the User
 * record keyed by serial_no. Any other reply falls back to whatever is already cached. Birth date
 * and sex are edited here with pickers and sent straight to setDeviceInfo. Nickname, relation,
 * height and weight open other activities, whose results only update the row text. The avatar is
 * picked or shot through GalleryFinal, uploaded as multipart, registered with setDeviceInfo under
 * "image", cached, and drawn as a circle with Picasso.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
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
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.bradavan.mstirling.common.Constants;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.CircleTransform;
import com.bradavan.mstirling.misc.PicassoImageLoader;
import com.bradavan.mstirling.result.AvatarCallBack;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.DeviceInfo;
import com.bradavan.mstirling.result.UploadImageResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.DateUtils;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class AdministratorSetBabyActivity extends SupperActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * MIME types for the two kinds of multipart body built in prepareFilePart and
     * createPartFromString.
     */
    public static final String IMGJPEG = "image/jpeg";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Request code handed to EasyPermissions; the grant comes back through onPermissionsGranted
     * rather than being matched here.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Request codes passed to GalleryFinal; both feed the same onHanlderResultCallback, which does
     * not tell them apart.
     */
    private final int REQUEST_CODE_GALLERY = 1001;
    private final int REQUEST_CODE_CAMERA = 1000;
    // 定义结果
    private int lastPicker = 0;
    private ImageView back;
    private RelativeLayout administrator_home;//返回首页按钮
    private RelativeLayout administrator_baby_icon;//头像图片
    protected ImageView administratorIcon;//头像图片
    private RelativeLayout administrator_nickname;//昵称
    private TextView tvSettingContentNumber;//手机号码
    private TextView tvSettingContentExpireTime;//过期时间
    private RelativeLayout administrator_identify;//身份
    private RelativeLayout administrator_age;//出生日期
    private RelativeLayout administrator_gender;//性别
    private RelativeLayout administrator_height;//身高
    private RelativeLayout administrator_weight;//体重
    protected TextView tvSettingItem_nickname;//昵称
    protected TextView tvSettingContent_nickname;//昵称
    protected TextView tvSettingItem_identify;//身份
    protected TextView tvSettingContent_identify;//身份
    protected TextView tvSettingItem_age;//出生日期
    protected TextView tvSettingContent_age;//出生日期
    protected TextView tvSettingItem_gender;//性别
    protected TextView tvSettingContent_gender;//性别
    protected TextView tvSettingItem_height;//身高
    protected TextView tvSettingContent_height;//身高
    protected TextView tvSettingItem_weight;//体重
    protected TextView tvSettingContent_weight;//体重
    /**
     * Set from the server's permission field on each device-info reply; onClick uses it to decide
     * whether edits are allowed.
     */
    boolean isAdmin = false;
    /**
     * Read from the "from_bind" extra; when true, edits are allowed even without admin permission.
     */
    boolean isFromBind = false;
    private Intent intent;
    private String serial_no;
    private User user;
    /**
     * After a sex pick this holds the server code "1" or "2", not the label; setBabyData parses it
     * into user.sex.
     */
    private String gender;//性别
    /**
     * Dotted birth date shown in the age row, e.g. yyyy.MM.dd, while ymd holds the dashed form
     * yyyy-MM-dd that is sent and cached.
     */
    private String yearMonthDay;//年月日
    private String ymd;//年月日
    private View inflate;
    private Dialog dialog;
    private TextView choosePhoto;
    private TextView takePhoto;
    private TextView cancelPhoto;
    private Observable<BaseResult> observable;
    /**
     * First holds the local path of the picked photo, then is replaced by the full server URL once
     * the upload returns.
     */
    private String avatarLocalPath;
    /**
     * Static, so it outlives this activity; uploadResult passes it the new avatar URL after the
     * server accepts it.
     */
    static AvatarCallBack mAvatarCb = null;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // An "administrator" extra of 0 also shows the home button; 0 and 1 both load the data;
        // any other value loads nothing, and serial_no stays unset.
        int data = intent.getIntExtra("administrator", 0);
        isFromBind = intent.getBooleanExtra("from_bind", false);
        if (data == 0) {
            administrator_home.setVisibility(View.VISIBLE);
            proformBabyData();
        } else if (data == 1) {
            proformBabyData();
        }
        //设置默认值
        setDefaultData();
    }

    @Override
    protected void onResume() {
        // Reloads the avatar from the cache each time the screen returns, including after child
        // activities or the gallery close.
        upDataHead();
        super.onResume();
    }

    public static void setAvatarCallBack(AvatarCallBack cb) {
        mAvatarCb = cb;
    }

    private void proformBabyData() {
        serial_no = PreferencesUtil.getString(getApplicationContext(), "serial_no", "");
        // proformBabyData sets serial_no before issuing the request, and setDefaultData, called
        // next in initData, depends on that value.
        RollerSkatesService.getDeviceInfo(ParamsHelper.buildGetDeviceInfo(serial_no), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                DeviceInfo deviceInfo = (DeviceInfo) result.getOb();
                setBabyInfoResult(deviceInfo);
            }

            // A network error leaves the rows as setDefaultData filled them; only a non-200 or
            // empty reply triggers the cache fallback.
            @Override
            public void onError(String strResult, Throwable throwable) {
            }
        });
    }

    private void setBabyInfoResult(DeviceInfo deviceInfo) {//返回值
        // Reset first so that a reply without data, or a non-admin reply, leaves editing locked.
        isAdmin = false;
        if (deviceInfo.getErrcode().equals("200")) {
            if (deviceInfo.getData() != null) {
                DeviceInfo.DataBean bean = deviceInfo.getData();
                if (bean != null) {
                    isAdmin = bean.getPermission().equals("1");//管理员权限
                    /**
                     * 设置昵称
                     */
                    tvSettingContent_nickname.setText(bean.getNickname());

                    /**
                     * 设置身份
                     */
                    if (bean.getRelation() != null && bean.getRelation().length() != 0) {
                        tvSettingContent_identify.setText(bean.getRelation());
                    } else {
                        tvSettingContent_identify.setText("");
                    }

                    /**
                     * 设置出生日期
                     */
                    String[] sp = bean.getBirth().split("-");
                    // A birth value of the form yyyy-MM-dd becomes yyyy.MM.dd; any other shape
                    // blanks the row.
                    if(sp != null && sp.length == 3){
                        tvSettingContent_age.setText(sp[0]+"."+sp[1]+"."+sp[2]);
                    }else{
                        tvSettingContent_age.setText("");
                    }

                    /**
                     * 设置性别
                     */
                    if (bean.getSex().equals("1")) {
                        // Only "1" counts as male; every other value, including "2", is shown as
                        // female.
                        tvSettingContent_gender.setText(getStr(R.string.male));
                    } else {
                        tvSettingContent_gender.setText(getStr(R.string.female));
                    }

                    /**
                     * 设置身高
                     */
                    if (bean.getHeight() == null) {
                        // A missing height shows 120cm, the same default saveData stores in the
                        // cache.
                        tvSettingContent_height.setText("120cm");
                    } else {
                        tvSettingContent_height.setText(bean.getHeight() + "cm");
                    }

                    /**
                     * 设置体重
                     */
                    if (bean.getWeight() == null) {
                        tvSettingContent_weight.setText("20kg");
                    } else {
                        tvSettingContent_weight.setText(bean.getWeight() + "kg");
                    }

                    tvSettingContentNumber.setText(bean.getPhone());
                    tvSettingContentExpireTime.setText(bean.getExpire_time());

                    // Only this successful path refreshes the cache.
                    saveData(bean);
                } else {
                    // No data in the reply, so the rows come from the cached User instead.
                    proformDatabase();
                }
            } else {
                proformDatabase();
            }

        } else {
            proformDatabase();
        }
    }

    /**
     * Updates the cached record for serial_no, or creates one, with the fields from the reply. It
     * then redraws the avatar from it.
     */
    private void saveData(DeviceInfo.DataBean bean) {
        User user = User.getUserById(serial_no);
        if(user == null){
            user = new User();
        }

        /**
         * 缓存头像
         */
        user.uid = bean.getSerial_no();
        user.serial_no = bean.getSerial_no();
        if(bean.getImage() != null) {
            user.image = "http://" + Constants.HOST + "/" + bean.getImage();
        }else{
            user.image = bean.getImage();
        }


        /**
         *缓存为当前管理员信息
         */
        user.phone = bean.getPhone();
        user.nickname = bean.getNickname();
        user.age = bean.getBirth();

        if(!TextUtils.isEmpty(bean.getSex())){
            // Sex, height and weight must be integer strings; empty values fall back to 1 (male),
            // 120 and 20.
            user.sex = Integer.parseInt(bean.getSex());
        }else{
            user.sex = 1;
        }

        if(!TextUtils.isEmpty(bean.getHeight())){
            user.height = Integer.parseInt(bean.getHeight());
        }else{
            user.height = 120;
        }

        if(!TextUtils.isEmpty(bean.getWeight())){
            user.weight = Integer.parseInt(bean.getWeight());
        }else{
            user.weight = 20;
        }

        user.upload_type = bean.getUpload_type();
        user.sleep_stime = bean.getSleep_stime();
        user.sleep_etime = bean.getSleep_etime();
        user.sleep_switch = bean.getSleep_switch();
        user.expire_time = bean.getExpire_time();
        user.save();

        // Called after save because upDataHead reads the record back from the cache.
        upDataHead();
    }

    /**
     * Fills the row labels and placeholder values. It loads the User that backs the birth and sex
     * pickers.
     */
    private void setDefaultData() {
        tvSettingItem_nickname.setText(getStr(R.string.nickname_));
        tvSettingItem_identify.setText(getStr(R.string.identity));
        tvSettingItem_age.setText(getStr(R.string.date_of_birth));
        tvSettingItem_gender.setText(getStr(R.string.gender));
        // The user field backs the age and sex pickers (setBabyData reloads it before saving);
        // with no cache entry it is a fresh, unsaved User.
        user = User.getUserById(serial_no);
        if (user == null) {
            user = new User();
            // The male text is set only when nothing is cached; otherwise the gender row waits for
            // the server or cache data.
            tvSettingContent_gender.setText(getStr(R.string.male));
        }
        tvSettingItem_height.setText(getStr(R.string.height));
        // Placeholders that are overwritten when the device info or cached data is applied.
        tvSettingContent_height.setText("120cm");
        tvSettingItem_weight.setText(getStr(R.string.weight));
        tvSettingContent_weight.setText("20kg");
    }

    /**
     * Fills the rows from the cached User for serial_no. With no cache entry, it shows fixed
     * defaults.
     */
    private void proformDatabase() {//访问数据库
        User user = User.getUserById(serial_no);
        if (user != null) {
            tvSettingContent_nickname.setText(user.nickname);
            tvSettingContent_identify.setText(user.identity);

            // The cached age may be dashed, like yyyy-MM-dd, or eight digits, like yyyyMMdd. For
            // example, "20150601" has no dash, so split gives one part and the substring branch
            // yields "2015.06.01". Any other shape leaves the age row unchanged.
            String[] sp = user.age.split("-");
            if(sp != null && sp.length >= 3){
                tvSettingContent_age.setText(sp[0]+"."+sp[1]+"."+sp[2]);
            }else if(user.age.length() == 8){
                String strdate = user.age.substring(0,4)+"."+user.age.substring(4,6)+"."+user.age.substring(6);
                tvSettingContent_age.setText(strdate);
            }


            tvSettingContent_gender.setText(user.sex == 1 ? getStr(R.string.male) : getStr(R.string.female));
            tvSettingContent_height.setText(user.height + "cm");
            tvSettingContent_weight.setText(user.weight + "kg");
            tvSettingContentNumber.setText(user.phone);
            tvSettingContentExpireTime.setText(user.expire_time);
        } else {
            tvSettingContent_nickname.setText("");
            tvSettingContent_identify.setText("");
            // Defaults used when nothing is cached; note that the height here is 50cm, not the
            // 120cm used elsewhere.
            tvSettingContent_age.setText("2016.01.01");
            tvSettingContent_gender.setText(getStr(R.string.male));
            tvSettingContent_height.setText("50cm");
            tvSettingContent_weight.setText("20kg");
            tvSettingContentNumber.setText("");
            tvSettingContentExpireTime.setText("");
        }
    }

    //系统监听物理按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back always opens HomeActivity instead of just finishing, and the event is reported as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startNewActivity(HomeActivity.class, true);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    @Override
    public void onClick(View v) {
        // Without admin permission and not coming from binding, every click except the identity
        // row only shows a toast. This also covers the photo dialog buttons.
        if (!isAdmin && !isFromBind && v.getId() != R.id.administrator_identify) {//管理员主动进来或者刚绑定后自动进来是可以设置的
            showToast(getStr(R.string.not_admin_not_modify));
        } else if (v.getId() == R.id.rl_administrator_baby) {//设置头像
            // pickImage runs as soon as the dialog opens. It configures GalleryFinal before either
            // the gallery or the camera button can call it.
            showDialog();
            pickImage();
        } else if (v.getId() == R.id.administrator_nickname) {//设置昵称 跳转至SetBabyInformationActivity并传递type值
            // Type codes sent to the edit screens: 1 nickname, 2 height, 3 weight, 4 identity.
            startEditActivity(1);
        } else if (v.getId() == R.id.administrator_identify) {//设置身份 跳转至SelectStatusActivity并传递type值
            startEditActivity(4);
        } else if (v.getId() == R.id.administrator_age) {//设置出生年龄
            showAgeDialog();
        } else if (v.getId() == R.id.administrator_gender) {//设置性别
            showSexDialog();
        } else if (v.getId() == R.id.administrator_height) {//设置身高
            startEditActivity(2);
        } else if (v.getId() == R.id.administrator_weight) {//设置体重
            startEditActivity(3);
        } else if (v.getId() == R.id.rl_administrator_home) {//返回主界面
            startNewActivity(HomeActivity.class, true);
        } else if (v.getId() == R.id.takePhoto) {
            dialog.dismiss();
            // The camera opens only after the permission check, either at once or from
            // onPermissionsGranted.
            requestCameraPermissions();
        } else if (v.getId() == R.id.choosePhoto) {
            dialog.dismiss();
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, onHanlderResultCallback);
        } else if (v.getId() == R.id.cancelphoto) {
            dialog.dismiss();
        }
    }

    private void showAgeDialog() {//弹出时间选择框
        // The range runs from 1 January a hundred years before the current year up to today. For
        // example, if the year is Y, the start is Y-100, 1, 1.
        DatePicker picker = new DatePicker(this, 0);//年月日模式
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();
        long nowTime = now.getTime();

        String[] arrTime = DateUtils.getFormatdate("yyyy/MM/dd", nowTime).split("/");

        picker.setRangeStart(Integer.parseInt(arrTime[0]) - 100, 1, 1);
        picker.setRangeEnd(Integer.parseInt(arrTime[0]), Integer.parseInt(arrTime[1]), Integer.parseInt(arrTime[2]));

        // Reads the user loaded by setDefaultData, or the one reloaded by setBabyData after a
        // save.
        String birth = user.age;

        if(!TextUtils.isEmpty(birth) && birth.length() > 7) {
            String[] arr = birth.split("-");

            // A value without dashes, such as the eight-digit cached form, splits into one part,
            // so the picker starts at today instead.
            if (arr == null || arr.length < 3) {
                arr = DateUtils.getFormatdate("yyyy-MM-dd", nowTime).split("-");
            }

            picker.setSelectedItem(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        }else{
            picker.setSelectedItem(Integer.parseInt(arrTime[0]), Integer.parseInt(arrTime[1]), Integer.parseInt(arrTime[2]));
        }

        picker.setSubmitTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setCancelTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no), getResources().getColor(R.color.dazzle_colour_bg_off));
        picker.setLineColor(getResources().getColor(R.color.dazzle_colour_bg_no));

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Marks the pending save as a birth update, so setBabyData updates the age row and
                // user.age.
                lastPicker = 2;
                yearMonthDay = year + "." + month + "." + day;
                ymd = year + "-" + month + "-" + day;
                proformSaveBabyData("birth", ymd);//保存时间
            }
        });

        picker.show();
    }

    private void showSexDialog() {//弹出性别选择框
        // Index 0 is male and index 1 is female, matching the setSelectedIndex calls below and the
        // server codes "1" and "2".
        OptionPicker picker = new OptionPicker(this, new String[]{
                getStr(R.string.male), getStr(R.string.female)
        });
        picker.setOffset(1);//设置两侧数目
        if (user.sex == 1) {
            picker.setSelectedIndex(0);
        } else {
            picker.setSelectedIndex(1);
        }
        picker.setTextSize(17);
        picker.setSubmitTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setCancelTextColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setTextColor(getResources().getColor(R.color.dazzle_colour_bg_no), getResources().getColor(R.color.dazzle_colour_bg_off));
        picker.setLineColor(getResources().getColor(R.color.dazzle_colour_bg_no));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int position, String option) {
                gender = option;
                // Maps the localized label back to the server code by comparing it with the same
                // string resource.
                if (gender.equals(getStr(R.string.male))) {
                    gender = "1";
                } else {
                    gender = "2";
                }
                lastPicker = 1;
                proformSaveBabyData("sex", gender);//保存性别
            }
        });
        picker.show();
    }

    /**
     * Shared by both pickers. It sends one key/value pair, "birth" or "sex", and leaves it to
     * setBabyData, through lastPicker, to know which field changed.
     */
    private void proformSaveBabyData(String key, String data) {//保存age、sex
        Map<String, String> paramsMap = ParamsHelper.buildSetDeviceInfo(serial_no, key, data);
        RollerSkatesService.setDeviceInfo(paramsMap, new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult baseResult = (BaseResult) result.getOb();
                setBabyData(baseResult);
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.modify_failed));
            }
        });
    }

    private void setBabyData(BaseResult baseResult) {//处理结果
        if (baseResult.errcode.equals("200")) {
            // lastPicker holds the last picker used: 1 means the sex update, and any other
            // value is treated as a birth update using ymd and yearMonthDay. The cache and the row
            // change only after errcode "200", on the record as cached now.
            user = User.getUserById(serial_no);
            if (lastPicker == 1) {
                // gender was set to "1" or "2" in onOptionPicked, so parseInt here always gets one
                // of those two values.
                tvSettingContent_gender.setText(gender.equals("1") ? getStr(R.string.male) : getStr(R.string.female));
                user.sex = Integer.parseInt(gender);
                user.save();
            } else {
                tvSettingContent_age.setText(yearMonthDay);
                user.age = ymd;
                user.save();
            }
            showToast(getStr(R.string.successful_modification));
        } else {
            showToast(getStr(R.string.modify_failed));
        }
    }

    private void failureResult(Throwable throwable) {//修改失败
        showToast(getStr(R.string.modify_failed));
    }

    private void pickImage() {
        // Only the title bar color is customized for the GalleryFinal screens.
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(getResources().getColor(R.color.red))
                .build();

        // Forces a square 600x600 crop with editing enabled, for both gallery and camera results.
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
                .setFunctionConfig(functionConfig).build();
        // Global init; GalleryFinal.openGallerySingle and openCamera in this class are only
        // reached after showDialog and this call.
        GalleryFinal.init(coreConfig);

    }

    /**
     * All edit screens use request code 0; their results are told apart by resultCode in
     * onActivityResult. Type 4 goes to SelectStatusActivity, and every other type goes to
     * SetBabyInformationActivity.
     */
    private void startEditActivity(int type) {//Intent跳转
        if (type != 4) {
            intent = new Intent(this, SetBabyInformationActivity.class);
            intent.putExtra("setbaby", type);
            startActivityForResult(intent, 0);
        } else {
            intent = new Intent(this, SelectStatusActivity.class);
            intent.putExtra("setbaby", type);
            startActivityForResult(intent, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data Intent are ignored, so only the view text changes here; the cached
        // User is not touched.
        if (data != null) {
            // The custom negative result codes select the row. -1 is nickname, -2 is birth as
            // yyyy-MM-dd shown with dots, -4 is height, -5 is weight, and -8 is identity. -1 has
            // the same value as Activity.RESULT_OK.
            switch (resultCode) {
                case -1://设置昵称
                    String name = data.getStringExtra("data");
                    tvSettingContent_nickname.setText(name);
                    break;
                case -2://设置年龄
                    String[] arr = data.getStringExtra("data").split("-");
                    tvSettingContent_age.setText(arr[0]+"."+arr[1]+"."+arr[2]);
                    break;
                case -4://身高
                    String height = data.getStringExtra("data");
                    tvSettingContent_height.setText(height + "cm");
                    break;
                case -5://设置体重
                    String weight = data.getStringExtra("data");
                    tvSettingContent_weight.setText(weight + "kg");
                    break;
                case -8://设置身份
                    String identify = data.getStringExtra("data");
                    tvSettingContent_identify.setText(identify);
                    break;
            }

        }
    }

    private void showDialog() {
        // A new dialog and view are built on each call. The three options route back to onClick
        // through this activity as listener.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);

        choosePhoto = (TextView) inflate.findViewById(R.id.choosePhoto);
        takePhoto = (TextView) inflate.findViewById(R.id.takePhoto);
        cancelPhoto = (TextView) inflate.findViewById(R.id.cancelphoto);

        choosePhoto.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        cancelPhoto.setOnClickListener(this);

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();

        // 对话框置于底部
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // With bottom gravity, y is the offset up from the bottom edge, here 20 pixels.
        lp.y = 20; // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        dialog.show();

    }


    /**
     * Draws the cached avatar URL for serial_no, or the bundled default avatar when there is no
     * record or no image.
     */
    void upDataHead() {//刷新头像
        User user = User.getUserById(serial_no);
        if (user != null && !TextUtils.isEmpty(user.image)) {
            Uri uri = PicassoImageLoader.getUri(user.image);
            picassoLoadImage(uri);
        } else {
            administratorIcon.setImageResource(R.mipmap.avatar3x);
        }

    }

    private void requestCameraPermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        // When the permission is missing, EasyPermissions asks for it, and the answer arrives
        // through onRequestPermissionsResult and then onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.scanner_permission_hi), REQUEST_CAMERA_PERMISSION, perms);
        } else {
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, onHanlderResultCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Sends the photo as part "image" and the local path text as part "image_path". On success,
     * uploadAvatarResult registers the returned URL.
     */
    private void uploadAvatar(String filePath) {
        //调用接口,请求数据
        HashMap<String, RequestBody> maps = new HashMap<String, RequestBody>();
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

    /**
     * Step two of the avatar change. The upload returns a relative URL, which is saved to the
     * device info under "image". The full host URL is kept for display and caching. A null result
     * or non-200 upload does nothing.
     */
    public void uploadAvatarResult(UploadImageResult uploadResult) {
        if (uploadResult != null && uploadResult.getErrcode().equals("200")) {
            String strPath = uploadResult.getData().getUrl();
            avatarLocalPath = "http://" + Constants.HOST + "/" + strPath;
            // An empty returned path skips the device-info update, so the avatar does not change.
            if (strPath != null && strPath.length() > 0) {
                RollerSkatesService.setDeviceInfo(ParamsHelper.buildSetDeviceInfo(serial_no, "image", strPath), new RollerSkatesService.ServiceCallBack() {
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

    public void netFailure(Throwable e) {
        showToast(getStr(R.string.net_error));
    }

    /**
     * Runs only after the device-info save succeeds. It shows the new avatar, tells the static
     * callback, and stores the full URL in the cached record. Other codes show the server's
     * errmsg.
     */
    public void uploadResult(BaseResult uploadResult) {
        if (uploadResult.errcode.equals("200")) {
            showToast(getStr(R.string.avatar_upload_success));

            // The redraw is posted 100 ms later on the App handler, not run in place.
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Uri uri = PicassoImageLoader.getUri(avatarLocalPath);
                    picassoLoadImage(uri);
                }
            }, 100);

            if (mAvatarCb != null)
                mAvatarCb.changeAvatarSuccess(avatarLocalPath);

            User user = User.getUserById(serial_no);
            user.image = avatarLocalPath;
            user.save();
        } else {
            showToast(uploadResult.errmsg);
        }
    }

    /**
     * Shared by gallery and camera. Only the first photo is used, an empty list is ignored, and
     * failures do nothing.
     */
    private GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null && !resultList.isEmpty()) {
                avatarLocalPath = resultList.get(0).getPhotoPath();

                uploadAvatar(avatarLocalPath);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };

    /**
     * The default avatar shows while loading, and the image is clipped by CircleTransform.
     */
    void picassoLoadImage(Uri uri) {
        Picasso.with(this)
                .load(uri)
                .transform(new CircleTransform())
                .placeholder(R.mipmap.avatar3x)
                .into(administratorIcon);
    }

    private MultipartBody.Part prepareFilePart(String partName, String path) {
        File file = new File(path);

        // Every file is labeled image/jpeg whatever its real format, and the part keeps the file's
        // own name.
        RequestBody requestFile = RequestBody.create(
                MediaType.parse(IMGJPEG),
                file);

        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MediaType.parse(MULTIPART_FORM_DATA), descriptionString);
    }

    /**
     * Reached after a granted camera request, finishing the path started in
     * requestCameraPermissions.
     */
    @Override
    public void onPermissionsGranted(List<String> perms) {
        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, onHanlderResultCallback);
    }

    @Override
    public void onPermissionsDenied(List<String> perms) {

    }

    @Override
    protected void initListener() {
        // The photo dialog options are not registered here; showDialog attaches them each time it
        // builds the dialog.
        administrator_baby_icon.setOnClickListener(this);
        administrator_nickname.setOnClickListener(this);
        administrator_identify.setOnClickListener(this);
        administrator_age.setOnClickListener(this);
        administrator_gender.setOnClickListener(this);
        administrator_height.setOnClickListener(this);
        administrator_weight.setOnClickListener(this);
        administrator_home.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.iv_administrator_back);
        administrator_home = (RelativeLayout) findViewById(R.id.rl_administrator_home);
        administrator_baby_icon = (RelativeLayout) findViewById(R.id.rl_administrator_baby);
        administratorIcon = (ImageView) findViewById(R.id.iv_account_administrator_head);
        administrator_nickname = (RelativeLayout) findViewById(R.id.administrator_nickname);
        administrator_identify = (RelativeLayout) findViewById(R.id.administrator_identify);
        administrator_age = (RelativeLayout) findViewById(R.id.administrator_age);
        administrator_gender = (RelativeLayout) findViewById(R.id.administrator_gender);
        administrator_height = (RelativeLayout) findViewById(R.id.administrator_height);
        administrator_weight = (RelativeLayout) findViewById(R.id.administrator_weight);
        tvSettingContentNumber = (TextView) findViewById(R.id.tv_setting_content_number);
        tvSettingContentExpireTime = (TextView) findViewById(R.id.tv_setting_content_expire_time);
        // Every row layout reuses the ids tv_setting_item and tv_setting_content. Each lookup is
        // scoped to its own row so that it finds that row's label and value.
        tvSettingItem_nickname = (TextView) administrator_nickname.findViewById(R.id.tv_setting_item);
        tvSettingContent_nickname = (TextView) administrator_nickname.findViewById(R.id.tv_setting_content);
        tvSettingItem_identify = (TextView) administrator_identify.findViewById(R.id.tv_setting_item);
        tvSettingContent_identify = (TextView) administrator_identify.findViewById(R.id.tv_setting_content);
        tvSettingItem_age = (TextView) administrator_age.findViewById(R.id.tv_setting_item);
        tvSettingContent_age = (TextView) administrator_age.findViewById(R.id.tv_setting_content);
        tvSettingItem_gender = (TextView) administrator_gender.findViewById(R.id.tv_setting_item);
        tvSettingContent_gender = (TextView) administrator_gender.findViewById(R.id.tv_setting_content);
        tvSettingItem_height = (TextView) administrator_height.findViewById(R.id.tv_setting_item);
        tvSettingContent_height = (TextView) administrator_height.findViewById(R.id.tv_setting_content);
        tvSettingItem_weight = (TextView) administrator_weight.findViewById(R.id.tv_setting_item);
        tvSettingContent_weight = (TextView) administrator_weight.findViewById(R.id.tv_setting_content);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.administrator;
    }
}
