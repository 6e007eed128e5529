/*
 * Drives the home screen for one tracked device, identified by the serial number stored in
 * preferences. It shows the device's battery, charging state, online status, location source, last
 * report time, avatar, nickname and reverse-geocoded address. Profile data comes from
 * RollerSkatesService.getDeviceInfo and is saved into the local User row. Position pushes arrive
 * through DeviceDaemonService's updateGps callback, are wrapped into a NewPosition and rendered by
 * postionResult. Rendering, countdown and avatar loads are posted on App's shared Handler with
 * this fragment as token, so setCountDown and onDestroy can cancel them together. The last
 * position is cached for replay when the fragment is shown again, and two grids of shortcut tiles
 * forward their clicks to five RelativeLayouts handled by onClick.
 */
package com.bradavan.mstirling.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bradavan.mstirling.activities.AccuratePositioningActivity;
import com.bradavan.mstirling.activities.AdministratorSetBabyActivity;
import com.bradavan.mstirling.activities.ElectronicFenceActivity;
import com.bradavan.mstirling.activities.EquipmentListActivity;
import com.bradavan.mstirling.activities.FamilyActivity;
import com.bradavan.mstirling.activities.HistoryActivity;
import com.bradavan.mstirling.activities.HistoryActivity2;
import com.bradavan.mstirling.common.Constants;
import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.misc.CircleTransform;
import com.bradavan.mstirling.misc.GlideCircleTransform;
import com.bradavan.mstirling.misc.PicassoImageLoader;
import com.bradavan.mstirling.result.AvatarCallBack;
import com.bradavan.mstirling.result.DeviceInfo;
import com.bradavan.mstirling.result.NewPosition;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.DateUtils;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;
import com.squareup.picasso.Picasso;

public class HomeFragment extends SupperFragment implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, DeviceDaemonService.GpsCallBack, AvatarCallBack {
    /**
     * Copy of the last position received through updateGps, replayed by onHiddenChanged. Unlike
     * the copy rendered at once, it always stores lat and lng, even non-positive ones, and keeps
     * electricity at 0 when an online device reports 0.
     */
    NewPosition mOldPosition = null;

    @Override
    public int getFragmentId() {
        return R.layout.fragment_home;
    }

    /**
     * When the fragment becomes visible again and a cached position exists, re-renders it after
     * 100 ms and makes it the position handed to the positioning and fence screens. This post
     * carries no token, so removeCallbacksAndMessages(this) does not cancel it; postionResult's
     * isAdded check is what stops it once the fragment is detached.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && mOldPosition != null) {
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    postionResult(mOldPosition);
                    pPos = mOldPosition;
                }
            }, 100);

        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initView() {
        ivHomeDevice = (ImageView) rootView.findViewById(R.id.iv_home_device);
        ivHomeBattery = (ImageView) rootView.findViewById(R.id.iv_home_battery);
        tvHomeBattery = (TextView) rootView.findViewById(R.id.tv_home_battery);

        ivHomeBaby = (ImageView) rootView.findViewById(R.id.iv_home_baby);
        ivHomeOnline = (ImageView) rootView.findViewById(R.id.iv_home_online);
        tvHomeOnline = (TextView) rootView.findViewById(R.id.tv_home_online);
        tvHomeName = (TextView) rootView.findViewById(R.id.tv_home_name);
        tvHomeBabyLocation = (TextView) rootView.findViewById(R.id.tv_home_baby_location);
        ivHomeLoacationIcon = (ImageView) rootView.findViewById(R.id.iv_home_location_icon);
        tvHomeTime = (TextView) rootView.findViewById(R.id.tv_home_time);
        fragmentHomeJzdw = (RelativeLayout) rootView.findViewById(R.id.fragment_home_jzdw);
        fragmentHomeDzwn = (RelativeLayout) rootView.findViewById(R.id.fragment_home_dzwn);
        fragmentHomeLsgj = (RelativeLayout) rootView.findViewById(R.id.fragment_home_lsgj);
        fragmentHomeDrxz = (RelativeLayout) rootView.findViewById(R.id.fragment_home_drxz);
        fragmentHomeCalendar = (RelativeLayout) rootView.findViewById(R.id.fragment_home_calendar);
        ivHomeCharging = (ImageView) rootView.findViewById(R.id.iv_home_fragment_dian);
        strOnLine = getStr(R.string.online);
        strOffLine = getStr(R.string.offline);
        PreferencesUtil.putBoolean(getActivity(), "online", false);
        tvHomeOnline.setText(strOffLine);
        firstLine = (GridView) rootView.findViewById(R.id.first_line);
        if (firstLine != null) {
            firstLine.setAdapter(new GridViewAdapter(0));
        }

        secondLine = (GridView) rootView.findViewById(R.id.second_line);
        if (secondLine != null) {
            secondLine.setAdapter(new GridViewAdapter(1));
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        proformRequestData();
    }

    @Override
    public void onShow() {
        getBabyData();
    }

    @Override
    protected void initListener() {
        ivHomeDevice.setOnClickListener(this);
        ivHomeBaby.setOnClickListener(this);
        fragmentHomeJzdw.setOnClickListener(this);
        fragmentHomeDzwn.setOnClickListener(this);
        fragmentHomeLsgj.setOnClickListener(this);
        fragmentHomeDrxz.setOnClickListener(this);
        fragmentHomeCalendar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The geocoder must exist before any position is rendered, because getAddress uses it and
        // its replies come back to onRegeocodeSearched.
        geoCoderSearch = new GeocodeSearch(getActivity());
        geoCoderSearch.setOnGeocodeSearchListener(this);
        serial_no = PreferencesUtil.getString(getActivity(), "serial_no", "");
        user = User.getUserById(serial_no);
        if (user == null) {
            user = new User();
        }
        getBabyData();
        proformRequestData();
        if (!TextUtils.isEmpty(user.nickname)) {
            tvHomeName.setText(user.nickname);
        }
        if (!TextUtils.isEmpty(user.image)) {
            Uri uri = PicassoImageLoader.getUri(user.image);
            Picasso.with(getActivity())
                    .load(uri)
                    .transform(new CircleTransform())
                    .into(ivHomeBaby);
        } else {
            ivHomeBaby.setImageResource(R.mipmap.avatar3x);
        }
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().getGps(serial_no, this);
        }
    }

    /**
     * Maps the device's upload_type to the number of minutes setCountDown waits: empty gives 3, 1
     * gives 1, 2 gives 3 and 3 gives 10. Any other number leaves upload unchanged, and a
     * non-numeric value makes Integer.parseInt throw. Example: upload_type "3" sets upload to
     * "10", which setCountDown turns into 10 * 60 * 1000 = 600000 ms.
     */
    private void setShowRefresh() {
        if (null != user) {
            if (TextUtils.isEmpty(user.upload_type)) {
                upload = "3";
            } else {
                switch (Integer.parseInt(user.upload_type)) {
                    case 1: {
                        upload = "1";
                        break;
                    }
                    case 2: {
                        upload = "3";
                        break;
                    }
                    case 3: {
                        upload = "10";
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registers this fragment for GPS pushes, then asks for the device's profile. Success goes to
     * babyDataResult; failure only recomputes the refresh interval from the cached User.
     */
    private void getBabyData() {
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().getGps(serial_no, this);
        }

        RollerSkatesService.getDeviceInfo(ParamsHelper.buildGetDeviceInfo(serial_no),
                new RollerSkatesService.ServiceCallBack() {
                    @Override
                    public void onSuccess(RollerSkatesService.HttpResult result) {
                        // babyDataResult needs a non-null DeviceInfo with a non-null errcode,
                        // since it calls getErrcode().equals directly.
                        DeviceInfo info = (DeviceInfo) result.getOb();
                        babyDataResult(info);
                    }

                    @Override
                    public void onError(String strResult, Throwable throwable) {
                        getBabyDataError(throwable);
                    }
                });
    }

    private void getBabyDataError(Throwable throwable) {
        setShowRefresh();
    }

    /**
     * Applies the reply only for errcode "200" with data. Every profile field is copied into the
     * User and saved before the views are refreshed, so the stored row and the screen stay in
     * step. sex, height and weight must be integer strings, because Integer.parseInt throws on
     * anything else.
     */
    private void babyDataResult(DeviceInfo deviceInfo) {
        if (deviceInfo.getErrcode().equals("200") && deviceInfo.getData() != null) {
            DeviceInfo.DataBean bean = deviceInfo.getData();
            user.phone = bean.getPhone();

            if (bean.getImage() != null && bean.getImage().length() > 0) {
                user.image = "http://" + Constants.HOST + "/" + bean.getImage();
            } else
                user.image = bean.getImage();

            user.sex = Integer.parseInt(bean.getSex());
            user.nickname = bean.getNickname();
            user.age = bean.getBirth();
            user.height = Integer.parseInt(bean.getHeight());
            user.weight = Integer.parseInt(bean.getWeight());
            user.upload_type = bean.getUpload_type();
            user.sleep_switch = bean.getSleep_switch();
            user.sleep_stime = bean.getSleep_stime();
            user.sleep_etime = bean.getSleep_etime();
            user.save();
            // Recomputed after upload_type changes, so the next setCountDown uses the server's
            // interval.
            setShowRefresh();
            if (!TextUtils.isEmpty(user.nickname)) {
                tvHomeName.setText(user.nickname);
            }

            if (!TextUtils.isEmpty(user.image)) {
                Uri uri = PicassoImageLoader.getUri(user.image);
                Picasso.with(getActivity())
                        .load(uri)
                        .transform(new CircleTransform())
                        .into(ivHomeBaby);
            } else {
                // Without an image the avatar follows sex: 1 gets the boy picture and every other
                // value the girl picture.
                if (user.sex == 1) {
                    ivHomeBaby.setImageResource(R.mipmap.avatar_boy);

                } else ivHomeBaby.setImageResource(R.mipmap.avatar_girl);
            }
            // A reply that arrives after onDestroy registers no callback again.
            if (isAdded() && DeviceDaemonService.getInstance() != null) {
                DeviceDaemonService.getInstance().getGps(serial_no, this);
            }

        }

    }


    private void proformRequestData() {
        App.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 300);
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            String strToken = user.token;
        }
    }

    /**
     * Position last rendered, or replayed by onHiddenChanged. onClick serialises it with toString
     * as the "position" extra for the positioning and fence screens, and omits the extra while it
     * is null.
     */
    NewPosition pPos = null;

    /**
     * Renders a NewPosition only while the fragment is attached. A "200" errcode schedules the
     * view updates 100 ms later on the shared Handler with this fragment as token, so setCountDown
     * or onDestroy can still cancel them. Any other errcode restarts the countdown and shows the
     * server's errmsg.
     */
    private void postionResult(final NewPosition newPosition) {
        if (isAdded()) {
            if (newPosition.getErrcode().equals("200")) {

                App.getHandler().postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        NewPosition.DataBean dataBean = newPosition.getData();

                        // A missing or unparsable electricity value counts as 0 and so shows the
                        // empty battery icon.
                        int power = 0;
                        try {
                            power = Integer.parseInt(dataBean.getElectricity());
                        } catch (Exception e) {
                        }
                        // The battery icon uses the buckets 0, 1-25, 26-50, 51-75 and 76-100. For
                        // example, 60 shows icon_battery_3. A value below 0 or above 100 leaves
                        // the previous icon in place, though the text below still shows the
                        // number.
                        if (power == 0)
                            ivHomeBattery.setImageResource(R.mipmap.icon_battery_0);
                        else if (power > 0 && power <= 25)
                            ivHomeBattery.setImageResource(R.mipmap.icon_battery_1);
                        else if (power > 25 && power <= 50)
                            ivHomeBattery.setImageResource(R.mipmap.icon_battery_2);
                        else if (power > 50 && power <= 75)
                            ivHomeBattery.setImageResource(R.mipmap.icon_battery_3);
                        else if (power > 75 && power <= 100) {
                            ivHomeBattery.setImageResource(R.mipmap.icon_battery_4);
                        }

                        // Charge state 0 hides the charging icon and 1 or 2 shows it; any other
                        // value leaves its visibility unchanged.
                        int is_charging = dataBean.getCharge_state();
                        if (is_charging == 0) {
                            ivHomeCharging.setVisibility(View.INVISIBLE);
                        } else if (is_charging == 1)
                            ivHomeCharging.setVisibility(View.VISIBLE);
                        else if (is_charging == 2) {
                            ivHomeCharging.setVisibility(View.VISIBLE);
                        }
                        tvHomeBattery.setText(power + "%");

                        // updateGps always sets online to "1" or "0"; only "1" counts as online.
                        if (dataBean.getOnline().equals("1")) {
                            ivHomeOnline.setImageResource(R.mipmap.online_bian3x);
                            tvHomeOnline.setText(strOnLine);

                        } else {
                            ivHomeOnline.setImageResource(R.mipmap.offline3x);
                            tvHomeOnline.setText(strOffLine);
                        }

                        // Location type 0 shows the base-station icon, 2 the Wi-Fi icon, and every
                        // other value the GPS icon.
                        int type = dataBean.getLocation_type();
                        if (type == 0) {
                            ivHomeLoacationIcon.setImageResource(R.mipmap.home_banner_icon_basestation);
                        } else if (type == 2) {
                            ivHomeLoacationIcon.setImageResource(R.mipmap.wifi);
                        } else {
                            ivHomeLoacationIcon.setImageResource(R.mipmap.home_banner_icon_gps);
                        }
                        // Falls back to the current time when the reported time is missing or
                        // unparsable, so the label always shows a value.
                        long time = System.currentTimeMillis();
                        try {
                            // 10-digit timestamps are in seconds
                            if (dataBean.getTime().length() == 10) {
                                time = Long.parseLong(dataBean.getTime()) * 1000;
                            } else {
                                // Any other length is taken as milliseconds unchanged.
                                time = Long.parseLong(dataBean.getTime());
                            }
                        } catch (Exception e) {
                            time = System.currentTimeMillis();
                        }

                        tvHomeTime.setText(DateUtils.getFormatdate("yyyy.MM.dd HH:mm", (time)));
                        // Reloads the avatar with Glide on every update, keeping the circular crop
                        // and the avatar3x placeholder. With no stored image the current picture
                        // is left alone.
                        if (!TextUtils.isEmpty(user.image)) {
                            Uri uri = PicassoImageLoader.getUri(user.image);
                            Glide.with(getActivity())
                                    .load(uri)
                                    .transform(new GlideCircleTransform(getActivity()))
                                    .dontAnimate()
                                    .placeholder(R.mipmap.avatar3x)
                                    .into(ivHomeBaby);
                        }
                        // Missing or unparsable coordinates become 0. updateGps leaves lat and lon
                        // unset when they are not positive, and such values end up here as 0.
                        double lat = 0d;
                        try {
                            lat = Double.valueOf(dataBean.getLat());
                        } catch (Exception ee) {
                        }
                        double lng = 0d;
                        try {
                            lng = Double.valueOf(dataBean.getLon());
                        } catch (Exception ee) {
                        }

                        // Raw GPS coordinates are converted to AMap's system before reverse
                        // geocoding. Only a converted point with both latitude and longitude
                        // positive is looked up; otherwise the previous address text stays.
                        LatLng latLng = converGps(lat, lng);
                        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                        if (latLonPoint.getLatitude() > 0.0 && latLonPoint.getLongitude() > 0.0) {
                            getAddress(latLonPoint);
                        }


                        // Persists the rendered values so the User row reflects the last report.
                        // utime keeps the raw time string, not the milliseconds shown on screen.
                        user.electricity = power + "%";
                        user.online = dataBean.getOnline();
                        user.utime = dataBean.getTime();
                        user.longitude = dataBean.getLon();
                        user.latitude = dataBean.getLat();
                        user.save();
                        // Every successful render restarts the countdown, which also cancels any
                        // other callback still queued under this token.
                        setCountDown();
                    }
                }, this, SystemClock.uptimeMillis() + 100);

            } else {
                setCountDown();
                showToast(newPosition.getErrmsg());
            }
        }
    }

    protected ImageView ivHomeDevice;
    protected ImageView ivHomeBattery;
    protected TextView tvHomeBattery;
    protected ImageView ivHomeBaby;
    private ImageView ivHomeOnline;
    private TextView tvHomeOnline;
    protected TextView tvHomeName;
    protected TextView tvHomeBabyLocation;
    private ImageView ivHomeLoacationIcon;
    protected TextView tvHomeTime;

    protected RelativeLayout fragmentHomeJzdw;
    protected RelativeLayout fragmentHomeDzwn;
    protected RelativeLayout fragmentHomeLsgj;
    protected RelativeLayout fragmentHomeDrxz;
    protected RelativeLayout fragmentHomeCalendar;
    private Intent intent;
    String strOnLine;
    String strOffLine;
    private ImageView ivHomeCharging;
    private GeocodeSearch geoCoderSearch;
    /**
     * Serial number of the device this screen shows; updateGps ignores reports for any other
     * serial.
     */
    private String serial_no;
    GridView firstLine = null;
    GridView secondLine = null;
    /**
     * Cached profile of that device, non-null after initData. Both profile and position updates
     * write into it and save it.
     */
    private User user;

    /**
     * Detaches from the GPS service and drops the geocoder. It then cancels every Handler callback
     * posted with this fragment as token, which covers pending renders, the countdown and avatar
     * loads. Callbacks posted with postDelayed have no token and are not removed here.
     */
    @Override
    public void onDestroy() {
        if (DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().RemoveGpsCallBack(this);
        }
        if (null != geoCoderSearch) {
            geoCoderSearch = null;
        }
        super.onDestroy();
        App.getHandler().removeCallbacksAndMessages(this);
    }

    /**
     * Handles both the direct views and the grid tiles, which call performClick on the layouts.
     * The device icon opens the equipment list with extra "equipment" = 1 and finishes the host
     * activity. The avatar registers this fragment as AdministratorSetBabyActivity's static avatar
     * callback before opening that screen, so changeAvatarSuccess can update the picture.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_home_device) {
            intent = new Intent(getActivity(), EquipmentListActivity.class);
            intent.putExtra("equipment", 1);
            startActivity(intent);
            getActivity().finish();
        } else if (view.getId() == R.id.iv_home_baby) {
            intent = new Intent(getActivity(), AdministratorSetBabyActivity.class);
            intent.putExtra("administrator", 1);
            AdministratorSetBabyActivity.setAvatarCallBack(this);
            startActivity(intent);
        } else if (view.getId() == R.id.fragment_home_jzdw) {
            Intent it = new Intent();
            it.setClassName(getActivity(), AccuratePositioningActivity.class.getName());
            if (null != pPos) {
                it.putExtra("position", pPos.toString());
            }
            startActivity(it);
        } else if (view.getId() == R.id.fragment_home_dzwn) {
            Intent efence_it = new Intent(getActivity(), ElectronicFenceActivity.class);
            if (null != pPos)
                efence_it.putExtra("position", pPos.toString());
            startActivity(efence_it);
        } else if (view.getId() == R.id.fragment_home_lsgj) {
            startNewActivity(HistoryActivity.class, false);
        } else if (view.getId() == R.id.fragment_home_drxz) {
            startNewActivity(FamilyActivity.class, false);
        } else if (view.getId() == R.id.fragment_home_calendar) {
            startNewActivity(HistoryActivity2.class, false);
        }
    }

    /**
     * Refresh interval in minutes, held as a decimal string. It is null until setShowRefresh
     * assigns it, and setCountDown substitutes "3" when it is null or empty.
     */
    private String upload = null;

    /**
     * Clears every callback posted with this fragment as token, including a position render or
     * avatar load still pending. It then schedules one run of proformRequestData on the UI thread
     * after upload minutes. Example: upload "3" gives a delay of 3 * 60 * 1000 = 180000 ms of
     * uptime from now.
     */
    private void setCountDown() {
        App.getHandler().removeCallbacksAndMessages(this);
        if (upload == null || upload.length() == 0)
            upload = "3";
        App.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread makes the call land on the main thread whichever thread the shared
                // Handler runs on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        proformRequestData();
                    }
                });
            }
        }, this, SystemClock.uptimeMillis() + Integer.parseInt(upload) * 60 * 1000);
    }


    /*
     * 发起逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Queries a 10-metre radius around a point already in AMap coordinates, as produced by
        // converGps. The call returns at once and the address arrives later in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10.0f,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geoCoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    //gps坐标转高德坐标
    private LatLng converGps(double lat, double lng) {
        // A fresh converter is built per call. If coord throws, the exception is only printed and
        // convert() is still called, so a result is returned either way.
        CoordinateConverter converter = new CoordinateConverter(getActivity());
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng mpoint = new LatLng(lat, lng);

        // mpoint待转换坐标点
        try {
            converter.coord(mpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return converter.convert();
    }

    /**
     * Only result code 1000 is handled; any other code leaves the address text unchanged without a
     * message. Within that case, a missing formatted address shows the network-error toast.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {

                String address = result.getRegeocodeAddress().getFormatAddress();
                // A long address drops a leading span as long as the province name, treating the
                // formatted address as starting with it. Example: a 30-character address with a
                // 3-character province keeps its last 27 characters. Addresses of 24 characters or
                // fewer are shown whole.
                if (address.length() > 24) {
                    String province = result.getRegeocodeAddress().getProvince();
                    if (null != province && province.length() > 0) {
                        address = address.substring(province.length());
                    }

                }
                tvHomeBabyLocation.setText(address);
            } else {
                showToast(getStr(R.string.net_error));
            }
        }
    }

    /**
     * getAddress only issues reverse queries, so forward geocoding results are not expected here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Receives pushes from DeviceDaemonService, keeps only those for this serial number and stores
     * the online flag in preferences at once. After 500 ms it builds two NewPosition copies from
     * the same values. One is rendered by postionResult and kept in pPos; the other is stored in
     * mOldPosition for replay.
     */
    @Override
    public void updateGps(String Sn, final double lat, final double lng, final int type, int nStep, final int power, final int isCharging, final boolean isOnLine, final long time) {
        if (Sn != null && serial_no.equals(Sn)) {
            PreferencesUtil.putBoolean(getActivity(), "online", isOnLine);
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    NewPosition pos = new NewPosition();
                    if (null == mOldPosition) {
                        mOldPosition = new NewPosition();
                    }
                    pPos = pos;
                    pos.setErrcode("200");
                    pos.setErrmsg("");
                    NewPosition.DataBean data = new NewPosition.DataBean();
                    // Non-positive coordinates are left unset, so postionResult parses them as 0
                    // and skips geocoding.
                    if (lat > 0.0)
                        data.setLat("" + lat);
                    if (lng > 0.0)
                        data.setLon("" + lng);
                    data.setCharge_state(isCharging);
                    data.setOnline(isOnLine ? "1" : "0");
                    // Time is stored in seconds: a 10-digit value is kept, and anything else is
                    // divided by 1000 as milliseconds. Example: 1234567890123 has 13 digits and
                    // becomes "1234567890". A time of 0 or less stays unset, so postionResult
                    // shows the current time.
                    if (time > 0) {
                        String strTime = time + "";
                        if (strTime.length() == 10)
                            data.setTime(time + "");
                        else
                            data.setTime(time / 1000 + "");
                    }
                    data.setLocation_type(type);
                    data.setElectricity(power + "");
                    // An offline report shows 0%. An online report of 0% is raised to 1, so the
                    // live render of an online device shows the 1-25 icon rather than the empty
                    // one.
                    if (!isOnLine) {
                        data.setElectricity("0");
                    } else {
                        if(power == 0){
                            data.setElectricity("1");
                        }
                    }
                    pos.setData(data);

                    postionResult(pos);

                    // The replay copy keeps the raw coordinates and, unlike the rendered copy,
                    // does not raise 0% to 1% for an online device.
                    mOldPosition.setErrcode("200");
                    mOldPosition.setErrmsg("");
                    NewPosition.DataBean old_data = new NewPosition.DataBean();
                    old_data.setLat(lat + "");
                    old_data.setLon(lng + "");
                    old_data.setCharge_state(isCharging);
                    old_data.setOnline(isOnLine ? "1" : "0");
                    if (time > 0) {
                        String strTime = time + "";
                        if (strTime.length() == 10)
                            old_data.setTime(time + "");
                        else
                            old_data.setTime(time / 1000 + "");
                    }
                    old_data.setLocation_type(type);
                    old_data.setElectricity(power + "");
                    if (!isOnLine) {
                        old_data.setElectricity("0");
                    }
                    mOldPosition.setData(old_data);

                }
            }, 500);
        }
    }

    /**
     * Invoked through the callback that onClick registers. A null or empty URL is ignored.
     * Otherwise the new picture is loaded 100 ms later under this fragment's token, so a
     * setCountDown or onDestroy before then cancels it.
     */
    @Override
    public void changeAvatarSuccess(final String strUrl) {
        if (null != strUrl && strUrl.length() > 0) {
            App.getHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    Uri uri = PicassoImageLoader.getUri(strUrl);
                    Picasso.with(getActivity())
                            .load(uri)
                            .transform(new CircleTransform())
                            .into(ivHomeBaby);
                }
            }, this, SystemClock.uptimeMillis() + 100);
        }


    }


    /**
     * Supplies the shortcut tiles for one grid row: row 0 holds location and fence, and any other
     * row holds track, calendar and family. Tiles carry no data, so getItem and getItemId return
     * fixed values. Clicks are forwarded to the matching RelativeLayout through performClick, so
     * onClick stays the single place for navigation.
     */
    class GridViewAdapter extends BaseAdapter {
        int line_number = -1;

        public GridViewAdapter(int line) {
            line_number = line;
        }

        @Override
        public int getCount() {
            return line_number == 0 ? 2 : 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled views are reused. Icon, title and click listener are all set again on each
            // bind, so a reused tile never keeps another position's target.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.function_item, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.func_title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.func_img);

            if (line_number == 0) {//精准定位、电子围栏 gridView 第一行
                if (position == 0) {
                    icon.setImageResource(R.mipmap.home_icon_location);
                    name.setText(getStr(R.string.baby_position));
                } else if (position == 1) {
                    icon.setImageResource(R.mipmap.home_icon_fense);
                    name.setText(getStr(R.string.electronic_fence));
                }
            } else if (line_number == 1) {// 历史轨迹  日历、亲情号码 gridView 第二行
                if (position == 0) {
                    icon.setImageResource(R.mipmap.home_icon_track);
                    name.setText(getStr(R.string.historical_track));
                } else if (position == 1) {
                    icon.setImageResource(R.mipmap.calendar);
                    name.setText(getStr(R.string.calendar));
                } else if (position == 2) {
                    icon.setImageResource(R.mipmap.home_icon_multiple);
                    name.setText(getStr(R.string.member_of_family));
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 sends position 0 to positioning and any other position to the fence.
                    // Row 1 sends 0, 1 and 2 to history track, calendar (HistoryActivity2) and
                    // family.
                    if (line_number == 0) {
                        if (position == 0) {
                            fragmentHomeJzdw.performClick();
                        } else {
                            fragmentHomeDzwn.performClick();
                        }
                    } else {
                        if (position == 0) {
                            fragmentHomeLsgj.performClick();
                        } else if (position == 1) {
                            fragmentHomeCalendar.performClick();
                        } else if (position == 2) {
                            fragmentHomeDrxz.performClick();
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
