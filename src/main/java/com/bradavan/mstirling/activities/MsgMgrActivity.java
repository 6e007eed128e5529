/*
 * Lists the push messages stored for the current device serial number and keeps the list in step
 * with new messages from DeviceDaemonService. initData loads the stored list, registers this
 * activity as the push-message callback and asks the service for recent messages, passing the
 * newest stored timestamp. updatePushMsg parses the service's reply and merges it into the list on
 * the handler's thread. The clear button wipes both the stored and the in-memory list. Whenever
 * the list is empty, it holds one blank item so that the ListView still shows a row.
 */
package com.bradavan.mstirling.activities;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.PushMessage;
import com.bradavan.mstirling.retrofit.PushMessageItem;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MsgMgrActivity extends SupperActivity implements  View.OnClickListener, DeviceDaemonService.iPushMsgCallback{
    /**
     * In-memory message list for serial_no. After initData it is never null and holds at least the
     * blank item.
     */
    private PushMessage msg = null;
    private String serial_no;

    /**返回*/
    protected ImageView familyBackIv;
    /**消息ListView*/
    protected ListView listview;
    /**清空消息*/
    protected TextView clearBtn;

    private MsgAdapter adapter;
    /**
     * Number of stored messages, counted before any blank item is added. initView uses it to
     * decide whether clearBtn is visible.
     */
    int msg_count = 0;

    @Override
    protected void initData() {

        serial_no = PreferencesUtil.getString(getApplicationContext(),"serial_no","");
        DeviceDaemonService.getInstance().setmPushMsgCb(this);
        msg = PreferencesUtil.getMessage(this,serial_no);
        if(msg != null && msg.getMsgs() != null && msg.getMsgs().size() > 0) {
            msg_count = msg.getMsgs().size();
            if(clearBtn != null) clearBtn.setVisibility(View.VISIBLE);
            // Finds the largest stored timestamp to send to the service. For example, items at
            // 1000 and 2500 send 2500. With nothing stored, 0 is sent instead.
            long timestamp = 0;
            for(int i=0;i<msg.getMsgs().size();i++) {
                if(timestamp < msg.getMsgs().get(i).timestamp) {
                    timestamp = msg.getMsgs().get(i).timestamp;
                }
            }
            DeviceDaemonService.getInstance().getRecentPushMsg(serial_no,timestamp);
        } else {
            msg_count = 0;
            if(clearBtn != null) clearBtn.setVisibility(View.GONE);
            DeviceDaemonService.getInstance().getRecentPushMsg(serial_no,0);
        }

        // Adds a blank item so the adapter always has one row to draw. msg_count stays 0, so the
        // blank item is not counted as a message.
        if(msg == null || msg.getMsgs() == null || msg.getMsgs().size() == 0) {
            msg = new PushMessage(serial_no);
            msg.addBlankMessage();
        }
        // The null checks on listview and clearBtn let this run whether or not initView has
        // already found the views.
        if(listview != null) listview.setAdapter(new MsgAdapter());

    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates this activity.
     */
    Handler mHandler = new Handler();

    @Override
    public void updatePushMsg(String strImei, String strmsg) {
        // Replies for any other device are ignored, as are null payloads.
        if(strImei != null && strImei.equals(serial_no) && strmsg != null) {
            // records are separated by ";;", fields (title;timestamp) by ";"
            String records[] = strmsg.split(";;");
            if(records != null && records.length > 0) {
                ArrayList<PushMessageItem> newItems = new ArrayList<PushMessageItem>();
                for(int i=0;i<records.length;i++) {
                    String fields[] = records[i].split(";");
                    // A record with a field count other than two is dropped, so a title containing
                    // ";" is lost. For example, "Hi;1000;;Bye;x" yields two items, and "Bye" gets
                    // timestamp 0 because "x" does not parse.
                    if(fields != null && fields.length == 2) {
                        PushMessageItem item = new PushMessageItem();
                        item.strTitle = fields[0];
                        item.timestamp = 0;
                        try {
                            item.timestamp = Long.parseLong(fields[1]);
                        } catch (Exception e) {
                            item.timestamp = 0;
                        }
                        newItems.add(item);
                    }
                }
                if(mHandler != null) {
                    // The merge, the count, the button and the adapter are updated on the thread
                    // that owns mHandler, the one that built this activity, so the list never
                    // changes under its adapter.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            msg.addMessages(newItems);
                            if(msg != null && msg.getMsgs() != null && msg.getMsgs().size() > 0) {
                                msg_count = msg.getMsgs().size();
                                if(clearBtn != null) clearBtn.setVisibility(View.VISIBLE);
                            } else {
                                msg_count = 0;
                                if(clearBtn != null) clearBtn.setVisibility(View.GONE);
                            }
                            // A fresh adapter is set rather than notifying the old one, so the
                            // ListView rereads the whole list.
                            if(listview != null) listview.setAdapter(new MsgAdapter());
                        }
                    });
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback so the service no longer delivers pushes to this finished
        // activity.
        DeviceDaemonService.getInstance().setmPushMsgCb(null);
        // Drops any callbacks or messages on the shared App handler whose token is this activity.
        App.getHandler().removeCallbacksAndMessages(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_family_back){
            finish();
        } else if(view.getId() == R.id.clear_msg_btn) {
            // Clears the stored copy first, then empties the in-memory list and restores the
            // single blank row.
            PreferencesUtil.clearMsg(this, serial_no);
            if(msg != null) {
                msg.getMsgs().clear();
                msg.addBlankMessage();
            }
            if(listview != null) listview.setAdapter(new MsgAdapter());
        }
    }

    @Override
    protected void initListener() {
        familyBackIv.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        familyBackIv = (ImageView) findViewById(R.id.iv_family_back);
        clearBtn = (TextView) findViewById(R.id.clear_msg_btn);
        listview = (ListView) findViewById(R.id.lv_family_list);
        if(msg_count > 0)
            clearBtn.setVisibility(View.VISIBLE);
        else
            clearBtn.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_mgr;
    }

    class  MsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts every item in msg, including the blank one.
            return msg != null && msg.getMsgs() != null ? msg.getMsgs().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built only from position, so no item object or stable id is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (null == view) {
                // A recycled view is reused as is. Only a missing view is inflated, without a
                // parent.
                view = LayoutInflater.from(MsgMgrActivity.this).inflate(R.layout.item_push_msg,null);
            }

            ImageView itemFamilyHead = (ImageView) view.findViewById(R.id.item_family_head);
            TextView itemContent = (TextView) view.findViewById(R.id.msg_content);
            TextView itemTime = (TextView) view.findViewById(R.id.msg_time);
            View line = view.findViewById(R.id.divider_line);
            // The divider is hidden on the last row only. With a single blank item, that row has
            // no divider.
            if (msg.getMsgs().size()-1 == position) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            itemFamilyHead.setImageResource(R.mipmap.msg_mgr);

            PushMessageItem item = msg.getMsgs().get(position);
            // A timestamp of 0, for example from an unparseable time in updatePushMsg, shows an
            // empty time. Other values are read as epoch milliseconds and formatted in the
            // device's time zone.
            if(item.timestamp > 0) {
                Date dateOld = new Date(item.timestamp);// 根据long类型的毫秒数生命一个date类型的时间
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 创建一个格式化对象
                String strDate = df.format(dateOld);
                itemTime.setText(strDate);
            } else {
                itemTime.setText("");
            }
            itemContent.setText(item.strTitle);

            return view;
        }
    }
}
