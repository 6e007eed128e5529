/*
 * Shows the payment history for the stored device serial number. Each onResume asks
 * RollerSkatesService for the records and copies them into histories, the list behind the adapter.
 * Each row shows an amount converted to yuan and a formatted time. A blank label takes the list's
 * place when the reply has no data or the request fails.
 */
package com.bradavan.mstirling.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.mstirling.result.PayHistoryItem;
import com.bradavan.mstirling.result.PayHistoryResult;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.R;

import java.util.ArrayList;
import java.util.Date;

public class PayHistoryActivity extends SupperActivity {
    PayHistoryAdapter mAdapter = null;
    protected ListView mPayHistoryList;

    TextView mBlank = null;

    @Override
    protected void initData() {

    }

    /**
     * Backing list for PayHistoryAdapter. It is refilled only in the onSuccess callback.
     */
    ArrayList<PayHistoryItem> histories = new ArrayList<>() ;
    @Override
    protected void initView() {
        mPayHistoryList = (ListView) findViewById(R.id.pay_history_listview);
        mAdapter = new PayHistoryAdapter();
        mPayHistoryList.setAdapter(mAdapter);

        mBlank = (TextView) findViewById(R.id.blank);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_history;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume reloads the history every time the screen comes back to the
        // foreground.
        final String serial_no = PreferencesUtil.getString(this,"serial_no","");
        RollerSkatesService.getPayHistory(ParamsHelper.buildPayHistoryParams(serial_no), new RollerSkatesService.ServiceCallBack() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                PayHistoryResult historyResult = (PayHistoryResult) result.getOb();

                // Cleared before refilling, so repeated resumes do not duplicate rows.
                histories.clear();
                if(mPayHistoryList == null || mAdapter == null) {
                    mBlank.setVisibility(View.VISIBLE);
                    mPayHistoryList.setVisibility(View.GONE);
                    return ;
                }
                PayHistoryItem items[] = historyResult.getData();
                // Null data shows the blank label. An empty array instead shows the list with no
                // rows.
                if(items!=null) {
                    mBlank.setVisibility(View.GONE);
                    mPayHistoryList.setVisibility(View.VISIBLE);
                    for(int i=0;i<items.length;i++) {
                        histories.add(items[i]);
                    }
                } else {
                    mBlank.setVisibility(View.VISIBLE);
                    mPayHistoryList.setVisibility(View.GONE);
                }
                // The same adapter is kept, so it is told that histories changed.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String strResult, Throwable throwable) {
                showToast(getStr(R.string.net_error));
                mBlank.setVisibility(View.VISIBLE);
                // The list stays hidden after an error until a later resume succeeds.
                mPayHistoryList.setVisibility(View.GONE);
            }
        });

    }

    class PayHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_pay_history,null);

            TextView mountTx = (TextView) convertView.findViewById(R.id.pay_amount);
            TextView timeTx = (TextView) convertView.findViewById(R.id.pay_time);
            // Stays "0.0" if the amount fails to parse. For example, "12.5" is not an integer, so
            // it shows "0.0".
            String strAmount = "0.0";
            try {
                // amount is given in fen
                double d_amount = Integer.parseInt(histories.get(position).getAmount()) / 100.0f ;
                strAmount = String.format("%.2f",d_amount);
            } catch (Exception e) {
            }
            mountTx.setText(getStr(R.string.rmb_title)+strAmount);
            // 10 digits: timestamp in seconds, otherwise milliseconds; a time that fails to parse
            // shows blank, not a recycled row's time
            timeTx.setText("");
            // For example, "1700000000" has ten digits and is multiplied by 1000. Any other length
            // is parsed as milliseconds directly.
            if(histories.get(position).getTime().length()==10) {
                try {
                    long time = Long.parseLong(histories.get(position).getTime()) * 1000;
                    Date d = new Date(time);
                    // Date.getYear counts years from 1900 and getMonth is zero-based, hence the
                    // +1900 and +1. Fields are in the device's local time zone.
                    String strTime = String.format("%d-%02d-%02d %02d:%02d:%02d", 1900 + d.getYear(), d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
                    timeTx.setText(strTime);
                } catch (Exception e) {

                }
            } else {
                try {
                    long time = Long.parseLong(histories.get(position).getTime());
                    Date d = new Date(time);
                    String strTime = String.format("%d-%02d-%02d %02d:%02d:%02d", 1900 + d.getYear(), d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
                    timeTx.setText(strTime);
                }catch (Exception e) {

                }
            }

            return convertView;
        }
    }
}
