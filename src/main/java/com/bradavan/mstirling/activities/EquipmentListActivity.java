/*
 * Shows the user's bound devices, fetched from the server each time the screen resumes. It keeps
 * DeviceDaemonService's device set in step with that list and lets the user open a device, unbind
 * one, or add one through a QR scan. onCreate registers this activity for kick-out and removal
 * callbacks, starts the service if there is no instance, and has it send the push token. onResume
 * registers the authorization callback and fetches the list again. The list in dataBeen is read by
 * MyAdapter and edited by the unbind result and the removal callback. After each change the screen
 * either shows the empty layout or refreshes the adapter.
 */
package com.bradavan.mstirling.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavan.mstirling.db.User;
import com.bradavan.mstirling.result.BaseResult;
import com.bradavan.mstirling.result.EquipmentListResult;
import com.bradavan.mstirling.retrofit.DeviceDaemonService;
import com.bradavan.mstirling.retrofit.ParamsHelper;
import com.bradavan.mstirling.retrofit.RollerSkatesService;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;

public class EquipmentListActivity extends SupperActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, DeviceDaemonService.AuthorResultCallback
       , DeviceDaemonService.iKickOutCallback, DeviceDaemonService.iDeviceRemoveCallBack,DeviceDaemonService.iToastCb
{

    /**
     * Request code passed to EasyPermissions for the camera request; the granted and denied
     * callbacks ignore it because this is the only request made here.
     */
    private static final int REQUEST_CODE_QR_CODE_PERMISSIONS = 1;
    private ImageView ivEquppmentBack;
    protected RelativeLayout rlEquipmentAdd;
    protected TextView tvEquippmentExit;
    protected LinearLayout llEquipmentEmpty;
    protected ListView listEquipmentYes;
    private Observable<BaseResult> unBindData = null;
    /**
     * The device chosen for unbinding, kept so unBindResult can remove that same entry from
     * dataBeen after the server replies.
     */
    private EquipmentListResult.DataBean data;
    private  List<EquipmentListResult.DataBean> rquipmentData = null;
    private ImageView equipmentlistAdd;
    /**
     * Where the back action goes: 0 (also the value when the "equipment" extra is absent) opens
     * the launcher home screen, and 1 opens HomeActivity; any other value makes back do nothing.
     */
    private  int backTarget;
    /**
     * The dialog last shown by showDialog; its own buttons and onClick dismiss it through this
     * field.
     */
    private AlertDialog dialog;
    private MyAdapter adapter;
    /**
     * List displayed by MyAdapter; null until the first successful fetch, and replaced as a whole
     * by each successful fetch.
     */
    private List<EquipmentListResult.DataBean> dataBeen;
    private String sosName;
    /**
     * Created with the activity, so Runnables posted by showToast run on the thread that built the
     * activity.
     */
    private Handler handler = new Handler();
    private Observable<BaseResult> uploadDeviceToken;
    /**
     * Dialog button handler: the negative button only dismisses, and the positive button goes to
     * the login screen.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    startNewActivity(LoginActivity_.class,true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kick-out and removal callbacks are set through static setters on the service class,
        // before any check that an instance exists.
        DeviceDaemonService.setKickOutCb(this);
        //服务不存在时启动服务
        if(DeviceDaemonService.getInstance() == null) {
            Intent service = new Intent();
            service.setClassName(this,DeviceDaemonService.class.getName());
            startService(service);
        }

        DeviceDaemonService.setRemoveCallBack(this);
        // startService is asynchronous, so the instance can still be null right after the start
        // above. In that case the service is started by action and the token is sent 300 ms later,
        // only if an instance exists by then.
        if(DeviceDaemonService.getInstance() != null) {
            DeviceDaemonService.getInstance().sendPushToken();
        }else {
            Intent service = new Intent(this, DeviceDaemonService.class);
            service.setAction("android.intent.action.DeviceDaemonService");
            startService(service);
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    //execute the task
                    if(DeviceDaemonService.getInstance() != null) {
                        DeviceDaemonService.getInstance().sendPushToken();
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // A missing extra gives 0, so back then leaves for the home screen.
        backTarget = intent.getIntExtra("equipment", 0);
    }

    private void requestJPushID() {
    }

    private void uploadResult(BaseResult baseResult) {
        if(baseResult.errcode.equals("200")){
            Log.d("uploadResult", "uploadResult: 上传成功");
        }
    }

    private void uploadFailure(Throwable throwable) {
        Log.d("uploadResult", "uploadFailure: " + getStr(R.string.net_error));
    }

    @Override
    protected void initListener() {
        ivEquppmentBack.setOnClickListener(this);
        equipmentlistAdd.setOnClickListener(this);
        rlEquipmentAdd.setOnClickListener(this);
        tvEquippmentExit.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        ivEquppmentBack = (ImageView) findViewById(R.id.iv_equippmentlist_back);
        equipmentlistAdd =  (ImageView)findViewById(R.id.iv_equippmentlist_add);
        listEquipmentYes = (ListView) findViewById(R.id.list_equipment_yes);
        rlEquipmentAdd = (RelativeLayout) findViewById(R.id.rl_equipment_add);
        tvEquippmentExit = (TextView) findViewById(R.id.tv_equippment_exit);
        llEquipmentEmpty = (LinearLayout) findViewById(R.id.ll_equipment_empty);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equippmentlist;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty stored "nickname" sends the user on to HomeActivity; the list fetch below
        // still runs either way.
        sosName = PreferencesUtil.getString(App.getInstance(),"nickname","");
        if(!TextUtils.isEmpty(sosName)){
            Intent intent = new Intent(this,HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags replaces the value set on the line above, so the final flags are NEW_TASK
            // together with CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(DeviceDaemonService.getInstance() != null) {
            // Registered again on every resume so authorization results reach onAccept here;
            // getSerial tells the service which devices this screen covers.
            DeviceDaemonService.getInstance().setAuthorResultCb(this);
        }
        proformRequestData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // The back key is always consumed, even when backTarget matches neither case and
                // nothing happens.
                downBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void downBack() {
        if(backTarget == 0){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // ACTION_MAIN with CATEGORY_HOME opens the launcher, which sends the app to the
            // background without finishing this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }else if(backTarget == 1){
            startNewActivity(HomeActivity.class,true);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_equippmentlist_back){
            downBack();
        }else if(v.getId() ==R.id.rl_equipment_add ||v.getId() == R.id.iv_equippmentlist_add) {
            // Adding a device needs a stored identity. The current user is reloaded from storage
            // by uid, and a missing record or a null identity leads to SelectStatusActivity.
            // Otherwise the camera permission is checked before scanning.
            User oldUser = App.getInstance().getCurrentUser();
            User user = null;
            if(oldUser != null) {
                user =  User.getUserById(oldUser.uid);
            }
            if(user == null || user.identity == null) {
                startNewActivity(SelectStatusActivity.class,true);
            }else {
                requestCodeQRCodePermissions();
            }
        }else if(v.getId() == R.id.tv_equippment_exit){
            startNewActivity(LoginActivity_.class,true);
        }else if(v.getId() == R.id.tv_dialog_confirm) {
            startNewActivity(LoginActivity_.class,true);
        }else if(v.getId() == R.id.tv_dialg_cancel) {
            dialog.dismiss();
        }
    }

    /***
     * 保存数据
     */
    private void saveData(int position) {
        // Stores the chosen serial in preferences and inserts or updates the User record keyed by
        // that serial, copying permission and nickname from the list entry; position must be a
        // valid index into dataBeen.
        String serial_no = dataBeen.get(position).serial_no;
        PreferencesUtil.putString(getApplicationContext(),"serial_no",serial_no);
        User user = User.getUserById(serial_no);
        if(user == null) {
            user = new User();
        }
        user.uid = serial_no;
        user.permission = dataBeen.get(position).getPermission();
        user.nickname = dataBeen.get(position).getNickname();
        user.save();
    }
    /**
     * Confirmation dialog for unbinding. Both buttons dismiss it, and only confirm sends the
     * unbind request for the given entry.
     */
    private void showDialog(final EquipmentListResult.DataBean data) {

        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        View viewDialog = View.inflate(this, R.layout.dialog_shumdown, null);
        TextView tvCancel = (TextView) viewDialog.findViewById(R.id.tv_dialg_cancel);
        TextView tvConfirm = (TextView) viewDialog.findViewById(R.id.tv_dialog_confirm);
        TextView tvContent = (TextView) viewDialog.findViewById(R.id.tv_dialog_content);
        tvContent.setText(getStr(R.string.are_the_solutions_tied));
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
                unBindData(data);
            }
        });
        builder.setView(viewDialog);
        dialog = builder.show();

    }
    private void unBindData(final EquipmentListResult.DataBean data) {
        // Set before the request so unBindResult knows which entry to drop; a network error only
        // shows a toast and leaves the list unchanged.
        this.data = data;
        //解除绑定
        RollerSkatesService.unBindData(ParamsHelper.buildUnbindData(data.serial_no), new RollerSkatesService.ServiceCallBack<RollerSkatesService.HttpResult>() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult result) {
                BaseResult ob = (BaseResult)result.getOb();
                unBindResult(ob);
            }

            @Override
            public void onError(String strResult, Throwable e) {
                showToast(getStr(R.string.net_error));
            }
        });
    }

    private void unBindResult( BaseResult ob ) {
        // On "200" the device leaves both the service's set and dataBeen; any other code shows the
        // server's message. Either way an empty list switches to the empty layout, and otherwise
        // the adapter refreshes.
        if(ob.errcode.equals("200")){
            if(DeviceDaemonService.getInstance() != null) {
                DeviceDaemonService.getInstance().RemoveDevice(data.getSerial_no());
            }
            this.dataBeen.remove(this.data);
        }else {
            showToast(ob.errmsg);
        }

        if(this.dataBeen.size() == 0){
            showEquipment(true);
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Reads dataBeen directly, so edits to that list show up once notifyDataSetChanged is called.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataBeen.size();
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
            // Recycled row views are reused; each call binds the text, divider and both click
            // listeners again, replacing listeners left over from an earlier position.
            if(convertView == null){
                convertView = View.inflate(EquipmentListActivity.this, R.layout.item_equipment,null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.item_equipment_name);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.item_equipment_rl);
            RelativeLayout detele = (RelativeLayout) convertView.findViewById(R.id.item_equipment_detele);
            View line = convertView.findViewById(R.id.item_euqipment_line);
            // Only the last row hides its divider: with 3 devices, position 2 gets INVISIBLE and
            // positions 0 and 1 get VISIBLE.
            if(dataBeen.size() -1 == position) {
                line.setVisibility(View.INVISIBLE);
            }else {
                line.setVisibility(View.VISIBLE);
            }
            EquipmentListResult.DataBean dataBean = dataBeen.get(position);
            tvName.setText(dataBean.nickname);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row saves that device as the current one, stores an empty
                    // "cur_pos" and opens HomeActivity.
                    saveData(position);
                    PreferencesUtil.putString(EquipmentListActivity.this, "cur_pos", "");
                    startNewActivity(HomeActivity.class,false);
                }
            });
            detele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up at click time through the captured position, not
                    // taken from the row's binding.
                    EquipmentListResult.DataBean dataBean = dataBeen.get(position);
                    showDialog(dataBean);
                }
            });
            return convertView;
        }
    }
    private void proformRequestData() {
        // The reply is handled in equipmentResult; a network error only shows a toast and keeps
        // the current list and layout.
        RollerSkatesService.getEquipmentList(ParamsHelper.getEquipmentList(), new RollerSkatesService.ServiceCallBack<RollerSkatesService.HttpResult<EquipmentListResult>>() {
            @Override
            public void onSuccess(RollerSkatesService.HttpResult<EquipmentListResult> result) {
                EquipmentListResult equipmentListResult = result.getOb();
                equipmentResult(equipmentListResult);
            }

            @Override
            public void onError(String strResult, Throwable e) {
                showToast(getStr(R.string.net_error));
            }
        });

    }
    private void equipmentResult(EquipmentListResult baseResult) {
        // A null result is ignored. Any errcode other than "200" shows errmsg and the empty layout
        // but keeps the previous dataBeen.
        if(baseResult != null) {
            if(baseResult.errcode.equals("200")){
                rquipmentData =   baseResult.getData();
                // An empty reply shows the empty layout and empties the list and the service's
                // device set.
                if(baseResult.getData().size() ==0){
                   showEquipment(true);
                   dataBeen = baseResult.getData();
                   if(DeviceDaemonService.getInstance() != null) {
                       DeviceDaemonService.getInstance().clearDevice();
                   }
                }else{
                    showEquipment(false);
                    dataBeen =  baseResult.getData();

                    // The service's set is cleared and rebuilt in list order so it matches the
                    // server: two entries lead to clearDevice and then two AddDevice calls. The
                    // size check always holds here because the empty case is handled above.
                    if(dataBeen.size() > 0 && DeviceDaemonService.getInstance() != null) {
                        DeviceDaemonService.getInstance().clearDevice();
                        for (int i = 0; i < dataBeen.size(); ++i) {
                            DeviceDaemonService.getInstance().AddDevice(
                                    dataBeen.get(i).getSerial_no(), dataBeen.get(i).getNickname());
                        }
                    }

                    // A new adapter is built on each non-empty fetch and bound to the list view.
                    adapter = new MyAdapter();
                    listEquipmentYes.setAdapter(adapter);
                }

            }else {
                showToast(baseResult.errmsg);
                showEquipment(true);
            }
        }
    }

    @Override
    public void failure(Throwable error) {
        //确保第一次请求失败的时候，需要提示无绑定设备
        if(dataBeen == null || dataBeen.size() <= 0){
            Toast.makeText(this,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            showEquipment(true);
        }

    }

    /**
     * Switches between the empty layout and the list; in the empty state the back icon is hidden
     * and cannot take focus.
     */
    private void showEquipment(boolean isEmpty) {
        if(isEmpty){
            ivEquppmentBack.setVisibility(View.INVISIBLE);
            ivEquppmentBack.setFocusable(false);
            llEquipmentEmpty.setVisibility(View.VISIBLE);
            listEquipmentYes.setVisibility(View.GONE);
        }else {
            ivEquppmentBack.setVisibility(View.VISIBLE);
            ivEquppmentBack.setFocusable(true);
            llEquipmentEmpty.setVisibility(View.GONE);
            listEquipmentYes.setVisibility(View.VISIBLE);
        }
    }

    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        // Without the camera permission EasyPermissions shows the hint and asks for it. The answer
        // arrives in onRequestPermissionsResult, which hands it back to EasyPermissions so that it
        // calls onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.scanner_permission_hint), REQUEST_CODE_QR_CODE_PERMISSIONS, perms);
        } else {
            jumpScanning();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        jumpScanning();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        jumpScanning();
    }

    private void jumpScanning() {
        Intent intent = new Intent(this, ScanningActivity.class);
        intent.putExtra("scanning",1);
        startActivity(intent);
    }
    @Override
    public String getSerial() {
        // "all" asks for authorization results for every device rather than for one serial.
        return "all";
    }

    @Override
    public void onAccept() {
       //这里需要拿到的是所有的设备
        App.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String strMsg = getString(R.string.author_has_pass);
                Toast.makeText(EquipmentListActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        },100);
        proformRequestData();
    }

    @Override
    public void showToast(final String strMsg) {
        // Network and service callbacks call this; posting through handler shows the toast on the
        // thread that created the activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EquipmentListActivity.this,strMsg,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void kickout() {
        // Clears the token on both the stored record and the in-memory current user, then wipes
        // the saved password and "setting" and finishes this screen; a current user and its stored
        // record must exist.
        User user = App.getInstance().getCurrentUser();
        User storedUser = User.getUserById(user.uid);
        storedUser.token = "";
        storedUser.save();
        //退出当前的账号。
        user.token = "";
        user.save();
        PreferencesUtil.putString(getApplicationContext(),"password","");
        PreferencesUtil.putString(getApplicationContext(),"setting","");
        finish();
    }

    @Override
    public void onRemoveDevice(final String serialNo) {
        // Runs 50 ms later on the app handler. An unknown serial leaves the list unchanged but
        // still refreshes it.
        App.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(DeviceDaemonService.getInstance() != null) {
                    DeviceDaemonService.getInstance().RemoveDevice(serialNo);

                }
                // No device listed yet (e.g. a rejected request): nothing to remove.
                if(dataBeen == null) {
                    return;
                }
                int index = -1;
                // Stops at the first entry whose serial equals serialNo, because index then
                // becomes non-negative.
                for(int i = 0; i < dataBeen.size() && index < 0; ++i) {
                    if(dataBeen.get(i).getSerial_no().equals(serialNo)){
                        index = i;
                    }
                }
                if(index >= 0) {
                    dataBeen.remove(index);
                }

                if(dataBeen.size() == 0){
                    showEquipment(true);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }
        },50);

    }

}
