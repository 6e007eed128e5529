/*
 * Lists the points of a recorded track, each with a local time and a street address, and returns
 * the tapped point to the caller. The points arrive as a Serializable list under the "electronic"
 * extra. Addresses are resolved one at a time: showAddress converts the point's GPS coordinates
 * with CoordinateConverter and starts an async reverse-geocode query. onRegeocodeSearched appends
 * one address, bumps count, refreshes the list and queries the next point. The adapter's row count
 * follows saveAddress, so rows appear as their addresses arrive, and saveAddress index i always
 * matches track_data index i.
 */
package com.bradavan.mstirling.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bradavan.mstirling.result.TrackDetail;
import com.bradavan.mstirling.utils.DateUtils;
import com.bradavan.smartshoe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class HistoryDetailedActivity extends SupperActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {


    private List<TrackDetail.DataBean> track_data;
    /**
     * Index of the next point to geocode, equal to the number of entries already in saveAddress.
     */
    private int count = 0;
    private GeocodeSearch geoCoderSearch;
    private ArrayList<String> saveAddress = new ArrayList<>();
    private AddressAdapter adapter;
    protected ImageView ivHistoryBack;
    protected ListView lvHistory;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_detailed;
    }

    @Override
    protected void initView() {
        ivHistoryBack = (ImageView) findViewById(R.id.iv_history_back);
        lvHistory = (ListView) findViewById(R.id.lv_history);
    }

    @Override
    protected void initListener() {
        ivHistoryBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        track_data = (List<TrackDetail.DataBean>) intent.getExtras().getSerializable("electronic");
        geoCoderSearch = new GeocodeSearch(this);
        geoCoderSearch.setOnGeocodeSearchListener(this);
        // With a null or empty list, no query is started and no adapter is set, so the list stays
        // blank.
        if (track_data != null && track_data.size() != 0) {
            showAddress(count);
            adapter = new AddressAdapter();
            lvHistory.setAdapter(adapter);
        }


    }

    private void showAddress(int position) {
        // The chain ends once count reaches the list size, because no further query is issued.
        if (position < track_data.size()) {
            TrackDetail.DataBean dataBean = track_data.get(position);
            LatLng latLng = converGps(Double.valueOf(dataBean.getLatitude()), Double.valueOf(dataBean.getLongitude()));
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            getAddress(latLonPoint);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_history_back) {
            finish();
        }
    }

    //获取当前手机时区 获取格林威治时间 处理轨迹时间
    public long getGMTUnixTime() {
        // getRawOffset is the device zone's standard offset in ms, without daylight saving, and 8
        // * 60 * 60 * 1000 is eight hours in ms. On a UTC+0 device this returns -28,800,000, and
        // subtracting it from a time adds eight hours.
        long mss = TimeZone.getDefault().getRawOffset();
        return mss - 8 * 60 * 60 * 1000;
    }

    //解析定制点坐标
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Both a missing address and an rCode other than 1000 still append the "unknown address"
        // text and move on. One failed point does not stop the rest, and the index alignment is
        // kept.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                saveAddress.add(address);
                count++;
                adapter.notifyDataSetChanged();
                showAddress(count);
            } else {
                showToast(getStr(R.string.net_error));
                saveAddress.add(getStr(R.string.unknown_address));
                count++;
                adapter.notifyDataSetChanged();
                showAddress(count);
            }
        } else {
            saveAddress.add(getStr(R.string.unknown_address));
            count++;
            adapter.notifyDataSetChanged();
            showAddress(count);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts resolved addresses, not track points, so a point is shown only after its
            // address lookup has finished.
            return saveAddress.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(HistoryDetailedActivity.this, R.layout.item_history_detailed, null);
            }
            TextView tvHistoryMonth = (TextView) convertView.findViewById(R.id.tv_history_month);
            TextView tvHistoryTime = (TextView) convertView.findViewById(R.id.tv_history_time);
            TextView tvHistoryAddress = (TextView) convertView.findViewById(R.id.tv_history_address);
            TrackDetail.DataBean dataBean = track_data.get(position);
            // ctime is taken as Unix seconds and scaled to ms before the offset correction from
            // getGMTUnixTime.
            long ctime = Long.parseLong(dataBean.getCtime()) * 1000L;
            //去除格林威治时间
            ctime = ctime - getGMTUnixTime();
            String formatdate = DateUtils.getFormatdate("MM月dd日/HH:mm", ctime);
            //截取时间
            int index = formatdate.indexOf("/");
            String date = formatdate.substring(0, index);
            String hour = formatdate.substring(index + 1);
            tvHistoryMonth.setText(date);
            tvHistoryTime.setText(hour);

            String address = saveAddress.get(position);
            tvHistoryAddress.setText(address);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackDetail.DataBean bean = track_data.get(position);
                    long ctime =  Long.parseLong(bean.getCtime()) * 1000L;
                    ctime=ctime-getGMTUnixTime();
                    // The reply has the form "<seconds>=<row index>", using the same
                    // offset-adjusted time that the row displays, divided back to seconds.
                    String timeAndIndex = (ctime / 1000) + "=" + position;
                    Intent intent = new Intent();
                    intent.putExtra("data", timeAndIndex);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    //纠偏算法
    private LatLng converGps(double lat, double lng) {
        CoordinateConverter converter = new CoordinateConverter(this);
        // The input is declared as raw GPS, so converter.convert() returns it in the map SDK's
        // coordinate system. If coord throws, the exception is only printed and convert is still
        // called.
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng mpoint = new LatLng(lat, lng);
        try {
            converter.coord(mpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converter.convert();
    }

    //纠偏点坐标搜索
    public void getAddress(final LatLonPoint latLonPoint) {
        // Searches within a radius of 10 around the converted point, stating that the point is
        // already in AMAP coordinates. The result comes back through onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);
        geoCoderSearch.getFromLocationAsyn(query);


    }

}
