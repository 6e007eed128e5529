/*
 * Builds the string key-value maps that are sent as request parameters for each server action,
 * such as login, registration, user and device info, fences, schedules and payment. Every builder
 * starts from addCommonParams, which puts product id, MAC, version code, a millisecond timestamp
 * and platform, plus the stored app token unless it is called with true. Many builders then fill
 * uid and token from the current user or the daemon-held token and call getSign over the map as it
 * stands. They then put "sign" and often "action" afterwards, so keys put after getSign are not
 * covered by that signature. Each builder call returns a fresh HashMap that the caller owns.
 */
package com.bradavan.mstirling.retrofit;

import android.text.TextUtils;

import com.bradavan.dtlite.DtUtils;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.utils.AES256Cipher;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.mstirling.utils.VersionUtil;
import com.bradavan.mstirling.utils.WifiUtils;
import com.bradavan.smartshoe.App;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class ParamsHelper {
    private static Comparator myComparator = new Comparator<String>() {
        @Override
        public int compare(String cmp1, String cmp2) {
            return cmp1.compareTo(cmp2);
        }
    };

    /**
     * 登陆参数拼接
     */
    public static Map<String, String> buildLoginParams(String username, String password) {
        // Passing true leaves out the stored app token, so the sign covers only the common keys
        // plus username and password; action is put after signing.
        Map<String, String> paramsMap = addCommonParams(true);
        paramsMap.put("username", username);
        paramsMap.put("password", password);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        paramsMap.put("action", "login");
        return paramsMap;
    }
    /**
     * No sign is computed here, so the map carries only the common keys, username, type and
     * action.
     */
    public static Map<String, String> buildCaptchaParams(String username,String vCodeType) {
        Map<String, String> paramsMap = addCommonParams(true);
        paramsMap.put("username", username);
        paramsMap.put("type", vCodeType);
        paramsMap.put("action", "get_register_code");
        return paramsMap;
    }

    public static Map<String, String> buildRegisterParams(String username,String password,String captcha,String vcode_type) {
        Map<String, String> paramsMap = addCommonParams(true);
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("vcode", captcha);
        paramsMap.put("vcode_type", vcode_type);
        // The sign covers the common keys, username, password, vcode and vcode_type; action is
        // added after it and stays outside the signed set.
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        paramsMap.put("action", "bind_account");
        return paramsMap;
    }
    public static  Map<String,String> buildChangePasswordParams(String username,String newPassword){
        // Passing false keeps the stored app token, so it is part of the signed keys along with
        // username and the new password.
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("username", username);
        paramsMap.put("password", newPassword);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        paramsMap.put("action", "change_password");
        return paramsMap;
    }
    public static Map<String,String> buildFeedbackParams(String content,String contact_way){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("content", content);
        // contact_way is omitted when it is null or empty, and this map is never signed.
        if(!TextUtils.isEmpty(contact_way))
        paramsMap.put("contact_way",contact_way);
        paramsMap.put("action", "advice");
        return paramsMap;
    }
    public static Map<String,String> buildUserInfoParams(){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        // Token source order: the logged-in user's uid and token, else an empty uid with the
        // daemon service's token, else both empty. These puts replace the "token" that
        // addCommonParams read from preferences, because HashMap.put overwrites an existing key.
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
            paramsMap.put("token", currentUser.token);
        } else {
            if (DeviceDaemonService.getToken()!=null){
                paramsMap.put("uid", "");
                paramsMap.put("token", DeviceDaemonService.getToken());
            }else {
                paramsMap.put("uid", "");
                paramsMap.put("token", "");
            }
        }

        // The sign covers the common keys plus the uid and token chosen above; action is put
        // afterwards.
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        paramsMap.put("action","get_user_info");
        return paramsMap;
    }
    public static Map<String,String> buildIdentifyParams(String strName){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
            paramsMap.put("token", currentUser.token);
        } else {
            if (DeviceDaemonService.getToken()!=null){
                paramsMap.put("uid", "");
                paramsMap.put("token", DeviceDaemonService.getToken());
            }else {
                paramsMap.put("uid", "");
                paramsMap.put("token", "");
            }
        }
        // The sign is taken before action and identity are put, so only the common keys, uid and
        // token feed it, and the identity value is outside the signed set.
        String sign = getSign(paramsMap);
        paramsMap.put("action","set_user_info");
        paramsMap.put("identity",strName);
        paramsMap.put("sign",sign);
        return paramsMap;
    }
    public static Map<String,String> customerUserInfoParams(String serial_no){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
            paramsMap.put("token",currentUser.token);
        }else {
            if (DeviceDaemonService.getToken()!=null){
                paramsMap.put("uid", "");
                paramsMap.put("token", DeviceDaemonService.getToken());
            }else {
                paramsMap.put("uid", "");
                paramsMap.put("token", "");
            }
        }
        // serial_no is put before getSign, so it is part of the signed keys.
        paramsMap.put("serial_no",serial_no);
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        return paramsMap;
    }
    public static Map<String,String> buildSetUserInfoParams(String image,String nickname,String sex, String birth,String height,String weight){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
            paramsMap.put("token", currentUser.token);
        } else {
            if (DeviceDaemonService.getToken()!=null){
                paramsMap.put("uid", "");
                paramsMap.put("token", DeviceDaemonService.getToken());
            }else {
                paramsMap.put("uid", "");
                paramsMap.put("token", "");
            }
        }

        // Each optional profile field is put only when it is non-empty, so a null or "" argument
        // leaves its key out of the map entirely, and the sign covers only the fields actually
        // sent.
        if(!TextUtils.isEmpty(image)){
            paramsMap.put("image",image);
        }
        if(!TextUtils.isEmpty(nickname)){
            paramsMap.put("nickname",nickname);
        }
        if(!TextUtils.isEmpty(sex)){
            paramsMap.put("sex",sex);
        }
        if(!TextUtils.isEmpty(birth)){
            paramsMap.put("birth",birth);
        }
        if(!TextUtils.isEmpty(height)){
            paramsMap.put("height",height);
        }
        if(!TextUtils.isEmpty(weight)){
            paramsMap.put("weight",weight);
        }
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        return paramsMap;
    }
    public static  Map<String,String> buildResetPasswordParams(String username,String password,String captcha){
        Map<String, String> paramsMap = addCommonParams(false);

        // Username and password are AES-encoded before being put. If a call throws, the stack
        // trace is printed and any value not yet reassigned stays as it was passed in: a failure
        // on the password leaves the username encoded and the password in plain form.
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        }catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException
                | InvalidKeyException e){
            e.printStackTrace();
        }

        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("vcode", captcha);
        // The signed set here includes the encoded username, the encoded password and vcode.
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }
    /**
     * Delegates to DtUtils.getSign with a fixed secret; the result reflects the map only at call
     * time, so keys put later do not change it.
     */
    public static String getSign(Map<String, String> paramsMap) {
        String sign = DtUtils.getSign(paramsMap, "YOUR_SIGN_SECRET");
        return sign;
    }

    public static Map<String, String> addCommonParams(boolean isLogin) {
        Map<String, String> paramsMap = new HashMap<>();
        //公共参数信息
        String mac = App.getInstance().getMac();
        String version = getVersion();
        // Wall-clock milliseconds as decimal text, so a long of 1234567 becomes "1234567".
        String rtime = System.currentTimeMillis() + "";
        paramsMap.put("productId", "YOUR_PRODUCT_ID");
        paramsMap.put("mac",mac);
        paramsMap.put("version", version);
        paramsMap.put("rtime",rtime);
        paramsMap.put("platform","1");
        // When false, the token saved under "app_token" is added, or "" when none is stored;
        // callers that put their own "token" later replace this value.
        if (!isLogin) {
            String strToken = PreferencesUtil.getString(App.getInstance().getApplicationContext(), "app_token", "");
            paramsMap.put("token",strToken);
        }
        return paramsMap;
    }

    public static String getMac() {
        return WifiUtils.getMacAddress();
    }

    public static String getVersion() {
        // The int version code becomes its decimal text, so 12 becomes "12".
        return VersionUtil.getVersionCode()+"";
    }
    public static Map<String,String> getEquipmentList(){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        // uid is added only for a logged-in user, while token stays the value read from
        // preferences; the sign includes uid when it is present.
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
        }
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        paramsMap.put("action","get_user_device_list");
        return paramsMap;
    }
    public static Map<String,String> buildBindData(String serial_no,String strLat,String strlng){
        // This map is unsigned; lat and lng are passed through as the caller's strings.
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("serial_no",serial_no);
        paramsMap.put("lat",strLat);
        paramsMap.put("lng",strlng);
        paramsMap.put("action","bind");
        return paramsMap;
    }
    public static Map<String,String> buildUnbindData(String serial_no){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("serial_no",serial_no);
        paramsMap.put("action","unbind_device");
        return paramsMap;
    }
    public static Map<String,String> buildGetDeviceInfo(String sn){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("serial_no",sn);
        paramsMap.put("action","get_device_info");
        return paramsMap;
    }
    public static Map<String,String> buildSetDeviceInfo(String sn,String key,String value){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
        }
        paramsMap.put("serial_no",sn);
        // key is chosen by the caller and put after uid and serial_no, so a key of "uid" or
        // "serial_no" would overwrite those values; the map is not signed.
        paramsMap.put(key,value);
        paramsMap.put("action","set_device_info");
        return paramsMap;
    }
    public static Map<String,String> buildGetDeviceFamilyList(String sn){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("serial_no",sn);
        paramsMap.put("action","get_device_family_list");
        return paramsMap;
    }
    public static Map<String,String> buildSetUserInfo(String key,String value){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
        }
        // As in buildSetDeviceInfo, the caller's key can overwrite uid or any common key, and no
        // sign is added.
        paramsMap.put(key,value);
        paramsMap.put("action","set_user_info");
        return paramsMap;
    }
    public static Map<String,String> buildSetSleep(String sn,String stime,String etime,String swi){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("serial_no",sn);
        // swi must be non-null because equals is called on it. stime and etime are sent only when
        // swi is "1"; otherwise only serial_no and switch are added.
        if (swi.equals("1")){
            paramsMap.put("stime",stime);
            paramsMap.put("etime",etime);
        }

        paramsMap.put("switch",swi);
        paramsMap.put("action","deep_sleep");
        return paramsMap;
    }
    public static Map<String,String> buildFamilyOperation(String id,String sn,String operation){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
        }
        paramsMap.put("family_id",id);
        paramsMap.put("serial_no",sn);
        paramsMap.put("operation",operation);
        // The sign covers uid when it is present, family_id, serial_no and operation; action
        // follows.
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        paramsMap.put("action","unbind_relation");
        return paramsMap;
    }

    public static Map<String,String> buildSetFence(String sn,String id,String name,String longitude,String latitude,String radius){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
        }
        paramsMap.put("serial_no",sn);
        // id is included only when it is non-empty, so it also enters the sign only in that case.
        if(!TextUtils.isEmpty(id)){
            paramsMap.put("id",id);
        }
        paramsMap.put("name",name);
        paramsMap.put("longitude",longitude);
        paramsMap.put("latitude",latitude);
        paramsMap.put("radius",radius);
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        paramsMap.put("action","add_fence");
        return paramsMap;
    }

    public static Map<String,String> buildSetFenceType(String sn,String id,String swi){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
        }
        paramsMap.put("serial_no",sn);
        paramsMap.put("id",id);
        // switch is added only when it is non-empty, before signing, so it is signed whenever it
        // is present.
        if (!TextUtils.isEmpty(swi)){
            paramsMap.put("switch",swi);
        }
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        return paramsMap;
    }

    public static Map<String,String> getWeatherData(String strlatitude,String strlongitude){
        Map<String, String> paramsMap = addCommonParams(false);
        // The sign covers only the common keys; latitude, longitude and action are put afterwards.
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        paramsMap.put("latitude",strlatitude);
        paramsMap.put("longitude",strlongitude);
        paramsMap.put("action","get_weather");
        return paramsMap;
    }
    public static Map<String,String> getDeviceTrackDetail(String sn,String stime,String etime){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
        }
        paramsMap.put("serial_no",sn);
        paramsMap.put("stime",stime);
        paramsMap.put("etime",etime);
        String sign =getSign(paramsMap);
        paramsMap.put("sign",sign);
        paramsMap.put("action","get_device_track");
        return paramsMap;
    }

    public static  Map<String,String> thirdParams(String openid,String type,String nick){
        // This is a login-type map: it has no stored token and no sign, and nickname is put even
        // when it is null, since HashMap accepts null values.
        Map<String, String> paramsMap = addCommonParams(true);
        paramsMap.put("openid",openid);
        paramsMap.put("type",type);
        paramsMap.put("action","third_login");
        paramsMap.put("nickname",nick);
        return paramsMap;
    }
    public static Map<String,String> checkUpdate(){
        Map<String, String> paramsMap = addCommonParams(false);
        String sign = getSign(paramsMap);
        paramsMap.put("sign",sign);
        // apkversion is the fixed text "1.0" and is put after signing.
        paramsMap.put("apkversion","1.0");
        paramsMap.put("action","check_version");
        return paramsMap;
    }

    public static  Map<String,String> buildUploadDeviceTokenParams(String deviceToken){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            paramsMap.put("uid",currentUser.uid);
        }
        paramsMap.put("device_token",deviceToken);
        String sign =getSign(paramsMap);
        paramsMap.put("sign",sign);
        return paramsMap;
    }
    public static  Map<String,String> getAdvertisement(){
        // Passing true means neither a token nor a sign is sent.
        Map<String, String> paramsMap = addCommonParams(true);
        paramsMap.put("action","get_advertisement_list");
        return paramsMap;
    }
    public static  Map<String,String> setUploadType(String sn,String upload_type){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("serial_no",sn);
        paramsMap.put("type",upload_type);
        paramsMap.put("action","set_upload_type");
        return paramsMap;
    }
    public static  Map<String,String> setShutdown(String sn){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("serial_no",sn);
        paramsMap.put("action","shutdown");
        return paramsMap;
    }

    public static  Map<String,String> getSchedule(String month){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("action","get_note");
        paramsMap.put("month",month);
        return paramsMap;
    }

    public static  Map<String,String> addSchedule(String title,String content,String date){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("action","add_note");
        paramsMap.put("title",title);
        paramsMap.put("content",content);
        paramsMap.put("date",date);
        return paramsMap;
    }
    public static  Map<String,String> modifySchedule(String note_id, String title,String content,String date){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("action","edit_note");
        // String concatenation turns a null note_id into the text "null" rather than a null value.
        paramsMap.put("note_id",""+note_id);
        paramsMap.put("title",title);
        paramsMap.put("content",content);
        paramsMap.put("date",date);
        return paramsMap;
    }

    public static  Map<String,String> deleteSchedule(String note_id){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("action","del_note");
        paramsMap.put("note_id",note_id);
        return paramsMap;
    }
    public static  Map<String,String> doWithAuthor(String sn,String applierId,String operator){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("serial_no",sn);
        // As in modifySchedule, concatenation makes a null applierId the text "null".
        paramsMap.put("family_id",""+applierId);
        paramsMap.put("operation",operator);
        paramsMap.put("action","device_family_operation");
        return paramsMap;
    }
    public static  Map<String,String> submitException(String mob_info,String content,long time){
        Map<String, String> paramsMap = addCommonParams(false);
        paramsMap.put("mob_info",mob_info);
        paramsMap.put("content",content);
        // The long time becomes decimal text, so 42 is sent as "42".
        paramsMap.put("time",""+time);
        paramsMap.put("action","exception");
        return paramsMap;
    }
    public static Map<String,String> buildPayParams(String sn, String strOpenId,int fee){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        // Only token is overridden here, using the same fallback order as the user-info builders;
        // uid is not sent.
        if (currentUser != null) {
            paramsMap.put("token", currentUser.token);
        }else {
            if (DeviceDaemonService.getToken()!=null){
                paramsMap.put("token",DeviceDaemonService.getToken());
            }else {
                paramsMap.put("token","");
            }
        }
        paramsMap.put("serial_no",sn);
        paramsMap.put("openid",strOpenId);
        paramsMap.put("action","get_order_no");
        paramsMap.put("type","wxpay");
        // The int fee becomes decimal text, so 100 is sent as "100"; type is always "wxpay" and
        // the map is unsigned.
        paramsMap.put("amount",""+fee);
        return paramsMap;
    }

    public static Map<String,String> buildPayHistoryParams(String sn){
        Map<String, String> paramsMap = addCommonParams(false);
        User currentUser = App.getInstance().getCurrentUser();
        // Same token fallback as buildPayParams, with no uid and no sign.
        if (currentUser != null) {
            paramsMap.put("token", currentUser.token);
        }else {
            if (DeviceDaemonService.getToken()!=null){
                paramsMap.put("token",DeviceDaemonService.getToken());
            }else {
                paramsMap.put("token","");
            }
        }
        paramsMap.put("serial_no",sn);
        paramsMap.put("action","pay_history");
        return paramsMap;
    }

}
