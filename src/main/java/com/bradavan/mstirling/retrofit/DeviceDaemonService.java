/*
 * Runs a background Android service that keeps one shared WebSocket client connected to the server
 * on port 7272. It logs in with the stored socket key and token once the socket opens, and turns
 * incoming "say" messages into system notifications, toasts, activity launches or calls to
 * registered listeners. Outgoing commands do not travel over the socket: sendMessage posts them as
 * HTTP form data on a fresh thread. Connection state lives in static fields that every path reads
 * and replaces, chiefly client, mWebThread, switch_user, isKickout, isWebSocket_close and
 * reconnect_times. setAppKey, clearUser, setAppToken, the connectivity receiver and onClose all
 * tear the socket down or rebuild it through createWebSocket, and setAppToken only reconnects when
 * switch_user was raised beforehand. The service also binds a companion GuardService and rebinds
 * it whenever that link drops.
 */
package com.bradavan.mstirling.retrofit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bradavan.mstirling.activities.FamilyActivity;
import com.bradavan.mstirling.activities.LoginActivity_;
import com.bradavan.mstirling.activities.SplashActivity_;
import com.bradavan.mstirling.common.Constants;
import com.bradavan.mstirling.result.WebSocketMsg;
import com.bradavan.mstirling.utils.HttpDownloader;
import com.bradavan.mstirling.utils.PreferencesUtil;
import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;
import com.google.gson.Gson;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class DeviceDaemonService extends Service {
	static final String Host_URL = Constants.HOST;
	/**
	 * onClose increments reconnect_times and retries only while the count stays below this limit.
	 * After onOpen resets the count to 0, the count runs 1, 2, 3, 4 and each step retries, then
	 * reaches 5 and stops, which allows four retries in a row.
	 */
	static final int MAX_RE_CONNECT_TIMES = 5;
	/**
	 * Set in onCreate. Static helpers such as appLogin, setAppKey and sendMessage test it for null
	 * because they can run before the service exists.
	 */
	private static DeviceDaemonService instance = null;
	/**
	 * Raised when the server sends a kickout. While it is true, createWebSocket and retryConnect
	 * return at once. setAppKey, setAppToken and the connectivity receiver's reconnect path clear
	 * it again.
	 */
	static boolean isKickout = false;
	/**
	 * Raised whenever the socket is closed on purpose, for an identity change or a network change.
	 * While it is true, retryConnect, the direct path in shouldConnect and the kickout handler
	 * stand down. createWebSocket clears it once it commits to building a new client.
	 */
	static boolean switch_user = false;
	/**
	 * Sent as client_name in the login frame and as socket_key in most commands. While it is
	 * empty, onOpen skips the login entirely.
	 */
	private static String mstrKey = "";
	private static String mstrToken = "";
	private static String mWxOpenId = "";
	/**
	 * Holds the single shared socket, and null means no socket is being kept. The socket's own
	 * thread, the receiver, worker threads and callers all read and replace it.
	 */
	static WebSocketClient client = null;
	static iKickOutCallback mKickoutCb = null;
	static iShareLocationCallback mShareLocationCb = null;
	/**
	 * Per-serial time of the last pinGps command, which limits the command to one per 30 seconds.
	 * setAppKey, clearUser and the reconnect path clear it.
	 */
	static HashMap<String, PinParam> agpsMap = new HashMap<String, PinParam>();
	/**
	 * Per-device time of the last e-fence push, keyed by device serial.
	 */
	static HashMap<String, PushEfenceParam> efencePushs = new HashMap<String, PushEfenceParam>();
	/**
	 * Devices the app knows, keyed by serial. Push types 1, 2, 4 and the parsed form of type 6 are
	 * dropped for any device not held here.
	 */
	static HashMap<String, Device> devices = new HashMap<String, Device>();
	/**
	 * Remembers one notification id per device, so that repeated low-power pushes for a device
	 * replace its notification instead of stacking new ones.
	 */
	static HashMap<String, LowPowerNotifyParam> lowpower_notifies = new HashMap<String, LowPowerNotifyParam>();
	static iDeviceRemoveCallBack mRemoveCb = null;
	/**
	 * Updated on open and on every ping frame. sendMessage compares it with the current time to
	 * decide whether the socket has gone silent.
	 */
	static long last_heartbeat_time = 0;
	/**
	 * Holds the first id handed out by the low-power branch. A later id computed in the same
	 * second is shifted to avoid reusing that id.
	 */
	static int last_lowpower_id = 0;
	/**
	 * Lets the first connectivity-up event after a socket exists pass without a rebuild. Every
	 * later event rebuilds the socket.
	 */
	static boolean isFirst = true;
	static int reconnect_times = 0;
	/**
	 * The thread that runs the socket, or a thread that calls createWebSocket. Each replacement
	 * interrupts and joins the old thread first.
	 */
	static Thread mWebThread = null;
	/**
	 * Set by onClose and onDisConnect. It lets createWebSocket go past its first guard even when
	 * client is still non-null.
	 */
	static boolean isWebSocket_close = false;
	/**
	 * The push tokens are set from outside the service. sendPushToken reads the Huawei and Xiaomi
	 * tokens.
	 */
	public static String huaweiPushToken = "";
	public static String xiaomiPushToken = "";
	public static String meizuPushToken = "";
	/**
	 * Set to true when a shouquan message either posts its notification or opens FamilyActivity
	 * directly.
	 */
	boolean has_jump2Family = false;
    /**
     * Holds a single listener, so a later call replaces the earlier one. It receives the fields of
     * ShareGps messages.
     */
    public void setShareLocationCallback(iShareLocationCallback iCb){
		mShareLocationCb = iCb;
	}
	/**
	 * Returns a ProcessConnection stub that overrides no methods, giving binding clients a binder
	 * of that type.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return new ProcessConnection.Stub() {

		};
	}

	/**
	 * Binds GuardService on every start request. START_STICKY asks the system to recreate the
	 * service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		bindService(new Intent(DeviceDaemonService.this, GuardService.class), mServiceConnection, Context.BIND_IMPORTANT);
		return START_STICKY;
	}

	/**
	 * When the guard's process goes away, onServiceDisconnected starts GuardService again and
	 * rebinds to it with the same connection object. Losing the guard therefore leads straight to
	 * a new bind.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("test", "StepService:建立链接");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			startService(new Intent(DeviceDaemonService.this, GuardService.class));
			bindService(new Intent(DeviceDaemonService.this, GuardService.class), mServiceConnection, Context.BIND_IMPORTANT);
		}

	};
	/**
	 * Receives the device serial and text of push_type 6 messages.
	 */
	public interface iPushMsgCallback{
		void updatePushMsg(String device,String msg);
	}
	public interface iShareLocationCallback{
		void onLocation(String strSn, double lon, double lat,String nick);
	}
	
	/**
	 * Holds a single listener, so a later call replaces the earlier one.
	 */
	public void setmPushMsgCb(iPushMsgCallback cb){
		mPushMsgCb = cb;
	}

	/**
	 * Receives the device serial and the mode value of push_type 4 messages.
	 */
	public interface  iUploadModeCallBack{
		void updateUploadMode(String strDevice,int nUploadMode);
	}

	iPushMsgCallback mPushMsgCb = null;

	iUploadModeCallBack mUploadCb = null;
	public void setUploadModeCallback(iUploadModeCallBack cb){
		mUploadCb = cb;
	}
	public void removeUploadModeCallback(){
		mUploadCb = null;
	}

	/**
	 * Returns the token last passed to setAppToken. It is empty until setAppToken is called.
	 */
	public static String getToken(){
		return mstrToken;
	}

	/**
	 * getSerial returns one serial, or "all" to match every serial. onAccept runs when an
	 * "authoried" message for a matching serial arrives while the app is in the foreground.
	 */
	public interface AuthorResultCallback{
		String getSerial();
		void onAccept();
	}

    /**
     * Publishes the instance before registering for CONNECTIVITY_ACTION, because the receiver and
     * the static helpers reach the service through instance.
     */
    @Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConReciver,filter);

	}
	/**
	 * Unregisters the receiver and unbinds the guard. The static socket, maps and flags are left
	 * as they are.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mConReciver);
		unbindService(mServiceConnection);
	}
	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	/**
	 * Scans the running processes for one named like this package with IMPORTANCE_FOREGROUND. A
	 * null process list counts as background. The message handlers use this result to choose
	 * between a system notification and an in-app action.
	 */
	public boolean isAppOnForeground() {

		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance
					== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	private ArrayList<AuthorResultCallback> mAuthorResult = new ArrayList<>();
	/**
	 * Ignores null callbacks and callbacks already in the list, so each listener is called at most
	 * once per message.
	 */
	public void setAuthorResultCb(AuthorResultCallback cb){
		if(cb != null && mAuthorResult != null){
			if(!mAuthorResult.contains(cb))
				mAuthorResult.add(cb);
		}
	}
	public void removeAuthorResultCb(AuthorResultCallback cb){
		if(cb != null)
			mAuthorResult.remove(cb);
	}
	/**
	 * Blocks the caller, polling every 500 ms until the shared client is open or 600000 ms (ten
	 * minutes) have passed. Each round, if some network reports CONNECTED and client is null, it
	 * calls createWebSocket. A non-null client that is not open is left for onClose to handle.
	 * Exceptions are swallowed so the loop keeps going, and shouldConnect runs it on a worker
	 * thread so that it cannot stall its caller.
	 */
	public void checkConState(){
		long start = System.currentTimeMillis();
		boolean timeout = false;
		while(!timeout && (client == null || !client.isOpen())){
			boolean network_is_avaliable = false;
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager)instance.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
				if(networkInfo != null && networkInfo.length > 0){
					for(int i =0; i < networkInfo.length && !network_is_avaliable; i++){
						if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED){
							network_is_avaliable = true;
							if(client == null) {

								createWebSocket();


							}

						}
					}
				}
			}catch (Exception e){}
			try {
				Thread.sleep(500);
				long now = System.currentTimeMillis();
				if(now - start > 600000){
					timeout = true;
				}
			}catch (Exception e){}
		}

	}
	/**
	 * Switches identity. It persists the key under "socket_key", closes any current socket, drops
	 * the pin and e-fence throttles and the device list, and clears the kickout flag. It does not
	 * reconnect by itself: the raised switch_user flag makes the following setAppToken start the
	 * new socket.
	 */
	public static void setAppKey(String strv) {
		// A key that was already set makes this a switch even when no socket exists yet.
		if (mstrKey != null && mstrKey.length() > 0){
			switch_user = true;
		}
		PreferencesUtil.putString(App.getInstance().getApplicationContext(),"socket_key",strv);
		if (client != null) {

			switch_user = true;

			if(instance != null) {
				instance.mHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
			try {
				// Close errors are ignored, and the client reference is dropped right after,
				// whatever the outcome.
				client.close();
			}catch (Exception e){


			}


		}
		client = null;
		// The old runner thread is forgotten rather than joined, so it finishes on its own.
		mWebThread = null;
		agpsMap.clear();
		efencePushs.clear();
		isKickout = false;
		mstrKey = strv;
		if(devices != null){
			devices.clear();
		}
	}
	/**
	 * Drops the connection for a logout while keeping the key and the device list. switch_user is
	 * raised before close so that the retry thread started by onClose reaches retryConnect and
	 * returns without reconnecting.
	 */
	public void clearUser(){
		switch_user = true;
		if (client != null) {

			if (instance != null) {
				instance.mHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
			client.close();
		}
		client = null;

		agpsMap.clear();
		efencePushs.clear();
	}
	/**
	 * Holds a single kickout listener, so a later call replaces the earlier one.
	 */
	public static void  setKickOutCb(iKickOutCallback cb){

			mKickoutCb = cb;



	}
	public static iKickOutCallback getKickOut(){
		return mKickoutCb;
	}

	public static void setRemoveCallBack(iDeviceRemoveCallBack iCb){
		mRemoveCb = iCb;

	}
	Activity mTopActivity = null;
	public void setAppTopActivity(Activity act){
		mTopActivity = act;
	}
	/**
	 * Reports background whenever no top activity has been set through setAppTopActivity, or it
	 * was set to null.
	 */
	public boolean isBackground(){
		if(mTopActivity == null)
			return true;
		return false;
	}
	public static void setWxOpenId(String openId){
		mWxOpenId = openId;
	}

	public static String getmWxOpenId(){
		return mWxOpenId;
	}
	/**
	 * Stores the token in memory and under "app_token", and clears any kickout. Only when
	 * switch_user is raised does it stop the current runner thread and start a new thread that
	 * calls createWebSocket. The join can block the caller until the old thread ends.
	 */
	public static void setAppToken(String strToken) {
		isKickout = false;
		mstrToken = strToken;
		PreferencesUtil.putString(App.getInstance().getApplicationContext(),"app_token",strToken);
		if(switch_user){
			if (mWebThread != null && mWebThread.isAlive()) {
				mWebThread.interrupt();
				try {
					mWebThread.join();
				} catch (Exception e) {

				}
			}
			mWebThread = null;
			mWebThread = new Thread() {
				@Override
				public void run() {
					if (instance != null) {


						  instance.createWebSocket();


					}

				}
			};
			mWebThread.start();
		}

	}

	/**
	 * Sends the push token once a Huawei or Xiaomi token is known, and the Huawei token takes
	 * priority. For example, a Huawei token "abc" yields
	 * "action,push_token;value,0_abc;socket_key,<key>;appid,1", and a Xiaomi token uses the prefix
	 * 1_ instead.
	 */
	public void sendPushToken(){
		if(!has_send_push_token && ((huaweiPushToken != null && huaweiPushToken.length() > 0) || (xiaomiPushToken != null && xiaomiPushToken.length() > 0))){
			if(huaweiPushToken != null && huaweiPushToken.length() > 0)
				sendMessage("action,push_token;value,0_"+huaweiPushToken+";socket_key,"+mstrKey+";appid,1");
			else
				sendMessage("action,push_token;value,1_"+xiaomiPushToken+";socket_key,"+mstrKey+";appid,1");
		}
	}
	/**
	 * Acts only when no client exists. It starts checkConState on a worker thread. If the last
	 * socket closed and neither a switch nor a kickout is pending, it also calls createWebSocket
	 * directly on the calling thread.
	 */
	public void shouldConnect(){
		if(client == null){
			new Thread(){
				@Override
				public void run() {
					checkConState();

				}
			}.start();
			if (isWebSocket_close && !switch_user && !isKickout) {

				createWebSocket();


			}

		}
	}

	public static DeviceDaemonService getInstance(){
		return instance;
	}

	/**
	 * Returns false for a null serial instead of querying the map.
	 */
	public boolean hasDevices(String strSn){
		return strSn != null && devices != null && devices.containsKey(strSn);
	}

    boolean has_send_push_token = false;
	/**
	 * Builds a new socket and starts it on its own thread. The first guard returns when a client
	 * exists that is neither marked closed nor being replaced, and the second returns on kickout.
	 * After that, a connected network is required, and an already open client is kept. Callers
	 * include checkConState, shouldConnect, setAppToken, retryConnect and the connectivity
	 * receiver.
	 */
	void createWebSocket(){

		// For example, client non-null with both flags false returns here. If either
		// isWebSocket_close or switch_user is true, the method goes on.
		if(!isWebSocket_close && !switch_user && client != null)
			return;
		if(isKickout)
			return;
		isWebSocket_close = false;

		boolean network_is_avaliable = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)instance.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if(networkInfo != null && networkInfo.length > 0){
				for(int i =0; i < networkInfo.length; i++){
					if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED){
						network_is_avaliable = true;
						break;
					}
				}
			}
		}catch (Exception e){}

		// Even after the flags let a rebuild through, an open client is not replaced.
		if(!network_is_avaliable || (client != null && client.isOpen())){

			return;

		}
		isWebSocket_close = false;
		// Clearing switch_user here re-enables retries and kickout handling for the socket about
		// to be built.
		switch_user = false;

		URI url = URI.create("ws://"+Host_URL+":7272");

		client = new WebSocketClient(url) {

			@Override
			public void onOpen(ServerHandshake handshakedata) {
				// A fresh open restarts the heartbeat clock and the retry budget.
				last_heartbeat_time = System.currentTimeMillis();
				reconnect_times = 0;

				// With a key set, the login frame carries the key, the token and a fixed room_id.
				// appLogin then broadcasts "websocket_connect" and sends the applogin command over
				// HTTP.
				if (!"".equals(mstrKey)) {
					// initiate the login operation and send the data
					String strLogin = "{\"type\":\"login\",\"client_name\":\"" + mstrKey + "\",\"token\":\""+mstrToken+"\", \"room_id\":\"2\"}";
					try {
						client.send(strLogin);
					} catch (Exception e) {

					}

					DeviceDaemonService.appLogin();
				}

			}

			@Override
			public void onMessage(String message) {

					// Only frames whose text contains a "say" type or a "ping" type are acted on.
					// Empty frames and all other types are ignored.
					if (message == null || message.length() <= 0){

						return;
					}
					if (message.contains("\"type\":\"say\"")) {

						// Each "say" frame is handled on its own new thread, so handlers can run
						// at the same time and finish out of order. The image download further
						// down also stays off the socket thread.
						new Thread() {
							@Override
							public void run() {
								Gson gson = new Gson();

								WebSocketMsg msg = null;
								try {

									// The frame's content string is tested against a fixed order
									// of patterns. The first branch that matches handles the
									// message and returns, so a content string that matches
									// several branches goes to the earliest one.
									msg = gson.fromJson(message, WebSocketMsg.class);
									if (msg == null)
										return;
									// Content that starts with "ShareGps" is parsed as a ShareGps
									// object whose value is "sn;lon;lat;nick". For example,
									// "A1;113.9;22.5;Tom" gives onLocation("A1", 113.9, 22.5,
									// "Tom"), and any other field count is ignored. Once parsed,
									// the message is consumed even when no listener is set.
									if(msg.getContent().startsWith("ShareGps")){
										ShareGps share = gson.fromJson(msg.getContent(),ShareGps.class);
										if(share != null){
											if(mShareLocationCb != null){
												String strCont = share.getShareGps();
												String[] fields = strCont.split(";");
												if (fields != null) {

														if(fields.length == 4){
															String strSn = fields[0];
															double lon = Double.parseDouble(fields[1]);
															double lat = Double.parseDouble(fields[2]);
															String strNick = fields[3];
															mShareLocationCb.onLocation(strSn,lon,lat,strNick);
														}


													return;
												}
											}
											return;

										}
									}
								} catch (Exception e) {
									// A parse failure here, such as malformed JSON or null
									// content, drops the whole message.
									return;
								}

								try{

									// Turns escaped quote entities back into plain quotes, so that
									// the content can be parsed as JSON.
									String strContent = convertString(msg.getContent());
									BasePushData push_msg = null;
									try {
										// A failed parse leaves push_msg null, which skips the
										// push_type 1 to 4 branches. The type 6 branch checks only
										// the text.
										push_msg = gson.fromJson(strContent, BasePushData.class);
									} catch (Exception e) {}
									// Low-power push. It needs both the parsed push_type and the
									// literal text to agree, and it needs the device to be
									// registered, because the title starts with the registered
									// device name.
									if(strContent != null && push_msg != null && push_msg.push_type == 1 &&  strContent.contains("\"push_type\":1")){
										PowerLess p = gson.fromJson(strContent,PowerLess.class);
										if(p == null)
											return;
										if(!devices.containsKey(p.getDevice()))
											return;
										String  lowTitle = devices.get(p.getDevice()).strName + ","+getString(R.string.low_power_notify);
										Intent it = new Intent(DeviceDaemonService.this, SplashActivity_.class);
										it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										PendingIntent lowPowerIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it, PendingIntent.FLAG_ONE_SHOT);
										Bitmap lowPowerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);
										// Vibration pattern: wait 0 ms, vibrate 200 ms, pause 500
										// ms, vibrate 800 ms. The other notifications in this
										// handler reuse the same pattern.
										long[] lowPowerVibrate = new long[4];
										lowPowerVibrate[0]=0;
										lowPowerVibrate[1]=200;
										lowPowerVibrate[2]=500;
										lowPowerVibrate[3]=800;

										try {
											Notification noti = new Notification.Builder(DeviceDaemonService.this)
													.setContentTitle(getString(R.string.reminder))
													.setContentText(lowTitle)
													.setSmallIcon(R.mipmap.list_icon_about)
													.setLargeIcon(lowPowerIcon)
													.setVibrate(lowPowerVibrate)
													.setLights(0xFF0000, 3000, 3000)
													.setDefaults(Notification.DEFAULT_ALL)
													.setContentIntent(lowPowerIntent).build();
											noti.flags |= Notification.FLAG_AUTO_CANCEL;
                                            int id = 0;
											// A device seen before reuses its stored id, so its
											// notification is replaced. A new device gets the
											// current epoch second as its id. For example, if
											// device A first appears at second T it gets T and T
											// becomes last_lowpower_id, and device B first
											// appearing in the same second also computes T and is
											// moved to T+100.
											if(lowpower_notifies.containsKey(p.getDevice())){
												LowPowerNotifyParam param = lowpower_notifies.get(p.getDevice());
												id = param.id;
											}else {

                                                LowPowerNotifyParam notifyP = new LowPowerNotifyParam();
												id = (int) (System.currentTimeMillis() / 1000);
                                                if(last_lowpower_id == 0)
                                                    last_lowpower_id = id;
                                                else{
                                                	if(id == last_lowpower_id )
                                                		id = last_lowpower_id+100;
												}
                                                notifyP.id = id;
                                                notifyP.device = p.getDevice();
                                                lowpower_notifies.put(p.getDevice(),notifyP);

											}
											NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

											mNotificationManager.notify(id, noti);

										}catch (Exception e){}
										return;
								}
									// Full-power push. The notification id is the current epoch
									// second, so each push stays as a separate notification unless
									// two arrive within the same second.
									if(strContent != null && push_msg != null && push_msg.push_type == 2 && strContent.contains("\"push_type\":2")){
										FullPower p = gson.fromJson(strContent,FullPower.class);
										if(p == null)
											return;
										if(!devices.containsKey(p.getDevice()))
											return;
										String  fullPowerTitle = devices.get(p.getDevice()).strName + ","+getString(R.string.full_power_notify);
										Intent it = new Intent(DeviceDaemonService.this, SplashActivity_.class);
										it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										PendingIntent fullPowerIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it,0);
										Bitmap fullPowerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);
										long[] fullPowerVibrate = new long[4];
										fullPowerVibrate[0]=0;
										fullPowerVibrate[1]=200;
										fullPowerVibrate[2]=500;
										fullPowerVibrate[3]=800;

										try {
											Notification noti = new Notification.Builder(DeviceDaemonService.this)
													.setContentTitle(getString(R.string.reminder))
													.setContentText(fullPowerTitle)
													.setSmallIcon(R.mipmap.list_icon_about)
													.setLargeIcon(fullPowerIcon)
													.setVibrate(fullPowerVibrate)
													.setLights(0xFF0000, 3000, 3000)
													.setDefaults(Notification.DEFAULT_ALL)
													.setContentIntent(fullPowerIntent).build();
											noti.flags |= Notification.FLAG_AUTO_CANCEL;
											NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
											mNotificationManager.notify(((int) (System.currentTimeMillis() / 1000)), noti);

										}catch (Exception e){}
										return;
									}
									// E-fence push. It needs both msg and device. The stored time
									// for a device is refreshed only when it is at least 300000 ms
									// (five minutes) old. The notification text is the server's
									// msg itself.
									if(strContent != null && push_msg != null && push_msg.push_type == 3 && strContent.contains("\"push_type\":3")){
										PushEFence p = gson.fromJson(strContent,PushEFence.class);
										if(p != null && p.getMsg() != null && p.getDevice() != null){
											boolean send_notify = true;
											PushEfenceParam pefence = efencePushs.get(p.getDevice());
											if(pefence != null){
												long now = System.currentTimeMillis();
												if(now - pefence.last_time >= 300000){
													efencePushs.remove(pefence.device);

													PushEfenceParam ef = new PushEfenceParam();
													ef.device = p.getDevice();
													ef.last_time = System.currentTimeMillis();
													efencePushs.put(ef.device,ef);
												}
											}else {

												PushEfenceParam ef = new PushEfenceParam();
												ef.device = p.getDevice();
												ef.last_time = System.currentTimeMillis();
												efencePushs.put(ef.device,ef);
											}
											if(send_notify) {
												String efenceTitle = p.getMsg();
												Intent it = new Intent(DeviceDaemonService.this, SplashActivity_.class);
												it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												PendingIntent efenceIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it, PendingIntent.FLAG_ONE_SHOT);
												Bitmap efenceIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);
												long[] efenceVibrate = new long[4];
												efenceVibrate[0] = 0;
												efenceVibrate[1] = 200;
												efenceVibrate[2] = 500;
												efenceVibrate[3] = 800;
												try {
													Notification noti = new Notification.Builder(DeviceDaemonService.this)
															.setContentTitle(getString(R.string.reminder))
															.setContentText(efenceTitle)
															.setSmallIcon(R.mipmap.list_icon_about)
															.setLargeIcon(efenceIcon)
															.setVibrate(efenceVibrate)
															.setLights(0xFF0000, 3000, 3000)
															.setDefaults(Notification.DEFAULT_ALL)
															.setContentIntent(efenceIntent).build();
													noti.flags |= Notification.FLAG_AUTO_CANCEL;

													NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
													mNotificationManager.notify(((int) (System.currentTimeMillis() / 1000)), noti);

												} catch (Exception e) {}

											}
											return;
										}
										return;
									}
									// Upload-mode push. It is forwarded only when the device is
									// registered and a listener is set. Otherwise it is consumed
									// without effect.
									if(strContent != null && push_msg != null && push_msg.push_type == 4 && strContent.contains("\"push_type\":4")){
										UploadMode upload = gson.fromJson(strContent,UploadMode.class);
										if(upload != null && devices.containsKey(upload.getDevice()) && mUploadCb != null){
										   mUploadCb.updateUploadMode(upload.getDevice(),upload.getUpload_mode());
										}
										return;
									}

									// Free-text push. The parsed form goes to the listener and is
									// saved through PreferencesUtil. If Gson fails, the fallback
									// cuts the text apart by hand, does not check the device map
									// and saves nothing.
									if(strContent != null && strContent.contains("\"push_type\":6")){

										try {
											PushMsg pushes = gson.fromJson(strContent, PushMsg.class);
											if (pushes != null && devices.containsKey(pushes.getDevice())) {
												if(mPushMsgCb != null)
													mPushMsgCb.updatePushMsg(pushes.getDevice(),pushes.getMsg());
												PreferencesUtil.saveMessage(DeviceDaemonService.this,pushes.getDevice(),pushes.getMsg());
											}
										}catch (Exception e){
											// fall back to cutting the raw msg text out of the JSON
											int nfind = strContent.indexOf("\"msg\":");
											// The fallback keeps the head of the JSON with an
											// empty msg to recover the device, and everything
											// after the msg key minus its last character as the
											// text. For example,
											// {"push_type":6,"device":"A1","msg":"hi"} yields
											// device A1 and text "hi" with its quotes kept.
											if(nfind < 0)
												return;
											String strFront = strContent.substring(0,nfind)+"\"msg\":\"\"}";
											BasePushData pushHead = gson.fromJson(strFront,BasePushData.class);
											String strTemp = strContent.substring(("\"msg\":").length()+nfind);
											String strmsg = strTemp.substring(0,strTemp.length()-1);
											if(mPushMsgCb != null)
												mPushMsgCb.updatePushMsg(pushHead.device,strmsg);

										}
										return;
									}

									// The "shouquan" messages and the other action messages below
									// are flat text of the form key,value;key,value. Only pieces
									// with exactly one comma become map entries, so
									// "action,shouquan;serial_no,A1;nickname,Tom" gives three
									// entries.
									if (strContent != null && strContent.contains("action") && strContent.contains("shouquan")) {

										String[] fields = strContent.split(";");
										if (fields != null && fields.length > 0) {

											HashMap<String, String> authorMaps = new HashMap<String, String>();
											for (int j = 0; j < fields.length; j++) {
												String[] records = fields[j].split(",");
												if (records != null && records.length == 2) {
													authorMaps.put(records[0], records[1]);
												}

											}
											if (authorMaps.size() > 0) {

													// In the background, a notification is posted that
													// opens FamilyActivity with the serial as its "imei"
													// extra. In the foreground, FamilyActivity is
													// started straight away with the same extra.
													if(!isAppOnForeground()) {


														// The title stays empty when there is no nickname. A
														// missing nickname also makes the length check below
														// throw, and the outer catch then ends the handler.
														String attentionTitle = "";
														if (authorMaps.get("nickname") != null && authorMaps.get("nickname").length() > 0)

															attentionTitle = authorMaps.get("nickname") + getString(R.string.attention_your_child);

														// mask the middle of a nickname that is a phone number
														if (authorMaps.get("nickname").length() == 11 || authorMaps.get("nickname").length() == 13) {
															// An 11- or 13-character nickname made only of
															// digits is masked to its first 3 and last 3
															// characters, for example "12345678901" becomes
															// "123xxxxx901".
															String strPhone = authorMaps.get("nickname");
															boolean isPhone = true;
															for (int i = 0; i < strPhone.length() && isPhone; i++) {
																char c = strPhone.charAt(i);
																if (c < '0' || c > '9')
																	isPhone = false;
															}
															if (isPhone) {
																attentionTitle = strPhone.substring(0, 3) + "xxxxx" + strPhone.substring(strPhone.length() - 3) + getString(R.string.attention_your_child);
															}
														}
														Intent it = new Intent(DeviceDaemonService.this, FamilyActivity.class);
														it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
														Bundle bundle = new Bundle();
														bundle.putString("imei",authorMaps.get("serial_no"));
														it.putExtras(bundle);
														PendingIntent pendingIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it, PendingIntent.FLAG_ONE_SHOT);
														long[] attentionVibrate = new long[4];
														attentionVibrate[0] = 0;
														attentionVibrate[1] = 200;
														attentionVibrate[2] = 500;
														attentionVibrate[3] = 800;

														Bitmap attentionIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);
														try {
															Notification noti = new Notification.Builder(DeviceDaemonService.this)
																	.setContentTitle(getString(R.string.reminder))
																	.setContentText(attentionTitle)
																	.setSmallIcon(R.mipmap.list_icon_about)
																	.setLargeIcon(attentionIcon)
																	.setVibrate(attentionVibrate)
																	.setLights(0xFF0000, 3000, 3000)
																	.setDefaults(Notification.DEFAULT_ALL)
																	.setContentIntent(pendingIntent).build();
															noti.flags |= Notification.FLAG_AUTO_CANCEL;

															NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
															mNotificationManager.notify((int) (System.currentTimeMillis() / 1000), noti);

														}catch (Exception e){}
														has_jump2Family = true;

														return;
													}else{
                                                        has_jump2Family = true;
														Intent it = new Intent();
														it.setClassName(DeviceDaemonService.this,FamilyActivity.class.getName());
														it.putExtra("imei",authorMaps.get("serial_no"));
														it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(it);

													}

												return;
											} else {
												return;
											}

										} else
											return;
									}
									// Authorization result. In the background, it posts a
									// notification that opens the splash screen. In the
									// foreground, it calls onAccept on every registered callback
									// whose serial matches or is "all". If none matched, the main
									// thread shows a toast with the nickname and a success text.
									if (strContent != null && strContent.contains("action") && strContent.contains("authoried")) {

										String[] fields = strContent.split(";");
										if (fields != null && fields.length > 0) {

											HashMap<String, String> authoriedMaps = new HashMap<String, String>();
											for (int j = 0; j < fields.length; j++) {
												String[] records = fields[j].split(",");
												if (records != null && records.length == 2) {
													authoriedMaps.put(records[0], records[1]);
												}

											}
											if (authoriedMaps.size() > 0) {

												if(!isAppOnForeground()) {
													String authorizedTitle = "";
													if (authoriedMaps.get("nickname") != null && authoriedMaps.get("nickname").length() > 0)
														authorizedTitle = authoriedMaps.get("nickname") + getString(R.string.authorized_success);

													Intent it = new Intent(DeviceDaemonService.this, SplashActivity_.class);
													it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
													PendingIntent authorizedIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it, PendingIntent.FLAG_ONE_SHOT);
													Bitmap authorizedIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);

													try {
														long[] authorizedVibrate = new long[4];
														authorizedVibrate[0] = 0;
														authorizedVibrate[1] = 200;
														authorizedVibrate[2] = 500;
														authorizedVibrate[3] = 800;
														Notification noti = new Notification.Builder(DeviceDaemonService.this)
																.setContentTitle(getString(R.string.reminder))
																.setContentText(authorizedTitle)
																.setSmallIcon(R.mipmap.list_icon_about)
																.setVibrate(authorizedVibrate)
																.setLights(0xFF0000, 3000, 3000)
																.setDefaults(Notification.DEFAULT_ALL)
																.setLargeIcon(authorizedIcon)
																.setContentIntent(authorizedIntent)
																.build();
														noti.flags |= Notification.FLAG_AUTO_CANCEL;

														NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
														mNotificationManager.notify(((int) (System.currentTimeMillis() / 1000)), noti);
													}catch (Exception e){}
												}else{
													String strSn = authoriedMaps.get("serial_no");

													boolean done = false;
													if(mAuthorResult.size() > 0){
														for(int i = 0; i < mAuthorResult.size();i++){
															if(mAuthorResult.get(i).getSerial() != null && (mAuthorResult.get(i).getSerial().equals(strSn) || mAuthorResult.get(i).getSerial().equals("all"))){
																done = true;
																mAuthorResult.get(i).onAccept();
															}
														}

													}
													if(!done){
														String authorizedMsgTitle = "";
														if (authoriedMaps.get("nickname") != null && authoriedMaps.get("nickname").length() > 0)
															authorizedMsgTitle = authoriedMaps.get("nickname") + getString(R.string.authorized_success);
														final String strMsg = authorizedMsgTitle;
														// Toasts must be shown from the main thread, so the
														// toast is posted through mHandler instead of being
														// shown from this worker thread.
														mHandler.post(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(DeviceDaemonService.this, strMsg, Toast.LENGTH_SHORT).show();
															}
														});
													}

												}
												return;
											} else {
												return;
											}

										} else
											return;
									}

									// Removal notice. The toast is posted before any check, so it
									// appears even when the title stays empty. In the background,
									// the text is posted as a notification. In the foreground, the
									// serial goes to the removal listener.
									if (strContent != null && strContent.contains("action") && strContent.contains("remove")) {

										String[] fields = strContent.split(";");
										if (fields != null && fields.length > 0) {

											HashMap<String, String> removeMaps = new HashMap<String, String>();
											for (int j = 0; j < fields.length; j++) {
												String[] records = fields[j].split(",");
												if (records != null && records.length == 2) {
													removeMaps.put(records[0], records[1]);
												}

											}
											String removeTitle = "";
											if (removeMaps.get("nickname") != null && removeMaps.get("nickname").length() > 0)

												removeTitle = getString(R.string.invote_policy) + removeMaps.get("nickname") + getString(R.string.policy_title);
											final String strMsg = removeTitle;
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(DeviceDaemonService.this, strMsg, Toast.LENGTH_SHORT).show();
												}
											});
											if (removeMaps.size() > 0) {
													if(!isAppOnForeground()) {

														Intent it = new Intent(DeviceDaemonService.this, SplashActivity_.class);
														it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
														PendingIntent removeIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it, PendingIntent.FLAG_ONE_SHOT);
														Bitmap removeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);
														long[] removeVibrate = new long[4];
														removeVibrate[0] = 0;
														removeVibrate[1] = 200;
														removeVibrate[2] = 500;
														removeVibrate[3] = 800;
														try {
															Notification noti = new Notification.Builder(DeviceDaemonService.this)
																	.setContentTitle(getString(R.string.reminder))
																	.setContentText(removeTitle)
																	.setSmallIcon(R.mipmap.list_icon_about)
																	.setLargeIcon(removeIcon)
																	.setVibrate(removeVibrate)
																	.setLights(0xFF0000, 3000, 3000)
																	.setDefaults(Notification.DEFAULT_ALL)
																	.setContentIntent(removeIntent).build();
															noti.flags |= Notification.FLAG_AUTO_CANCEL;

															NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
															mNotificationManager.notify(((int) (System.currentTimeMillis() / 1000)), noti);


														} catch (Exception e) {
														}
													}else{
														if(mRemoveCb != null)
														       mRemoveCb.onRemoveDevice(removeMaps.get("serial_no"));
												}

												return;
											} else {
												return;
											}

										} else
											return;
									}

									if (strContent != null && strContent.contains("action") && strContent.contains("authoried")) {

										String[] fields = strContent.split(";");
										if (fields != null && fields.length > 0) {

											HashMap<String, String> authoriedMaps = new HashMap<String, String>();
											for (int j = 0; j < fields.length; j++) {
												String[] records = fields[j].split(",");
												if (records != null && records.length == 2) {
													authoriedMaps.put(records[0], records[1]);
												}

											}
											if (authoriedMaps.size() > 0) {

												if(!isAppOnForeground()) {
													String authorizedTitle = "";
													if (authoriedMaps.get("nickname") != null && authoriedMaps.get("nickname").length() > 0)
														authorizedTitle = authoriedMaps.get("nickname") + getString(R.string.authorized_success);

													Intent it = new Intent(DeviceDaemonService.this, SplashActivity_.class);
													it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
													PendingIntent authorizedIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it, PendingIntent.FLAG_ONE_SHOT);
													Bitmap authorizedIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);
													long[] authorizedVibrate = new long[4];
													authorizedVibrate[0] = 0;
													authorizedVibrate[1] = 200;
													authorizedVibrate[2] = 500;
													authorizedVibrate[3] = 800;
													try {
														Notification noti = new Notification.Builder(DeviceDaemonService.this)
																.setContentTitle(getString(R.string.reminder))
																.setContentText(authorizedTitle)
																.setSmallIcon(R.mipmap.list_icon_about)
																.setVibrate(authorizedVibrate)
																.setLights(0xFF0000, 3000, 3000)
																.setDefaults(Notification.DEFAULT_ALL)
																.setLargeIcon(authorizedIcon)
																.setContentIntent(authorizedIntent)
																.build();
														noti.flags |= Notification.FLAG_AUTO_CANCEL;

														NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
														mNotificationManager.notify(((int) (System.currentTimeMillis() / 1000)), noti);
													}catch (Exception e){}



												}else{
													String strSn = authoriedMaps.get("serial_no");
													boolean done = false;
													if(mAuthorResult.size() > 0){
														for(int i = 0; i < mAuthorResult.size();i++){
															if(mAuthorResult.get(i).getSerial() != null && (mAuthorResult.get(i).getSerial().equals(strSn) || mAuthorResult.get(i).getSerial().equals("all"))){
																done = true;
																mAuthorResult.get(i).onAccept();
															}
														}

													}
													if(!done){
														String authorizedMsgTitle = "";
														if (authoriedMaps.get("nickname") != null && authoriedMaps.get("nickname").length() > 0)
															authorizedMsgTitle = authoriedMaps.get("nickname") + getString(R.string.authorized_success);
														final String strMsg = authorizedMsgTitle;
														mHandler.post(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(DeviceDaemonService.this, strMsg, Toast.LENGTH_SHORT).show();
															}
														});
													}
												}
												return;
											} else {
												return;
											}

										} else
											return;
									}

									// Note messages. Keys and values keep their JSON quotes, so
									// the lookups use quoted keys. For example,
									// {"action","note";"title","Hi";"content","Go";"time","08:00"}
									// gives the title "08:00: Hi" and the text "Go". A pair whose
									// value contains a comma is dropped, and any missing key drops
									// the note.
									if (strContent != null && strContent.contains("action") && strContent.contains("note")) {


                                           String strTemp = strContent;
										// Strips one leading brace and one trailing brace before
										// splitting on semicolons.
										if(strContent.startsWith("{"))
											strTemp = strContent.substring(1);
										if(strContent.endsWith("}"))
                                            strTemp = strTemp.substring(0,strTemp.length()-1);

										String[] fields = strTemp.split(";");
										if (fields != null && fields.length > 0) {

											HashMap<String, String> note_fields = new HashMap<String, String>();
											for (int j = 0; j < fields.length; j++) {
												String[] records = fields[j].split(",");
												if (records != null && records.length == 2) {
													note_fields.put(records[0], records[1]);
												}

											}
											if (note_fields.containsKey("\"title\"") && note_fields.containsKey("\"content\"") && note_fields.containsKey("\"time\"")) {
												String noteTitle = note_fields.get("\"title\"");
												String noteContent = note_fields.get("\"content\"");
												String noteTime = note_fields.get("\"time\"");
												// strip the surrounding quotes of each value
												if(noteTitle.startsWith("\""))
													noteTitle = noteTitle.substring(1);
												if(noteTitle.endsWith("\""))
													noteTitle = noteTitle.substring(0,noteTitle.length()-1);
												if(noteContent.startsWith("\""))
													noteContent = noteContent.substring(1);
												if(noteContent.endsWith("\""))
													noteContent = noteContent.substring(0,noteContent.length()-1);
												if(noteTime.startsWith("\""))
													noteTime = noteTime.substring(1);
												if(noteTime.endsWith("\""))
													noteTime = noteTime.substring(0,noteTime.length()-1);



												Intent it = new Intent(DeviceDaemonService.this, SplashActivity_.class);
												it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												PendingIntent noteIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it, PendingIntent.FLAG_ONE_SHOT);
												Bitmap noteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);
												long[] noteVibrate = new long[4];
												noteVibrate[0] = 0;
												noteVibrate[1] = 200;
												noteVibrate[2] = 500;
												noteVibrate[3] = 800;
												try {
													Notification noti = new Notification.Builder(DeviceDaemonService.this)
															.setContentTitle(noteTime+": "+noteTitle)
															.setContentText(noteContent)
															.setSmallIcon(R.mipmap.list_icon_about)
															.setLargeIcon(noteIcon)
															.setContentIntent(noteIntent)
															.setVibrate(noteVibrate)
															.setLights(0xFF0000, 3000, 3000)
															.setDefaults(Notification.DEFAULT_ALL)
															.build();
													noti.flags |= Notification.FLAG_AUTO_CANCEL;

													NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
													mNotificationManager.notify(((int) (System.currentTimeMillis() / 1000)), noti);
												}catch (Exception e){}

												return;
											} else {
												return;
											}

										} else
											return;
									}

									if (strContent != null && strContent.contains("action") && strContent.contains("remove")) {

										String[] fields = strContent.split(";");
										if (fields != null && fields.length > 0) {

											HashMap<String, String> removeMaps = new HashMap<String, String>();
											for (int j = 0; j < fields.length; j++) {
												String[] records = fields[j].split(",");
												if (records != null && records.length == 2) {
													removeMaps.put(records[0], records[1]);
												}

											}
											String removeTitle = "";
											if (removeMaps.get("nickname") != null && removeMaps.get("nickname").length() > 0)

												removeTitle = getString(R.string.invote_policy) + removeMaps.get("nickname") + getString(R.string.policy_title);
											final String strMsg = removeTitle;
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(DeviceDaemonService.this, strMsg, Toast.LENGTH_SHORT).show();
												}
											});
											if (removeMaps.size() > 0) {
												if(isAppOnForeground()){
													if(mRemoveCb != null)
													   mRemoveCb.onRemoveDevice(removeMaps.get("serial_no"));
												}else{
														Intent it = new Intent(DeviceDaemonService.this, SplashActivity_.class);
														it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
														PendingIntent removeIntent = PendingIntent.getActivity(DeviceDaemonService.this, 0, it, PendingIntent.FLAG_ONE_SHOT);
														Bitmap removeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.mstirling_ic_launcher);
														long[] removeVibrate = new long[4];
														removeVibrate[0] = 0;
														removeVibrate[1] = 200;
														removeVibrate[2] = 500;
														removeVibrate[3] = 800;
														try {
															Notification noti = new Notification.Builder(DeviceDaemonService.this)
																	.setContentTitle(getString(R.string.reminder))
																	.setContentText(removeTitle)
																	.setSmallIcon(R.mipmap.list_icon_about)
																	.setLargeIcon(removeIcon)
																	.setVibrate(removeVibrate)
																	.setLights(0xFF0000, 3000, 3000)
																	.setDefaults(Notification.DEFAULT_ALL)
																	.setContentIntent(removeIntent).build();
															noti.flags |= Notification.FLAG_AUTO_CANCEL;

															NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
															mNotificationManager.notify(((int) (System.currentTimeMillis() / 1000)), noti);


														} catch (Exception e) {
														}
												}


												return;
											} else {
												return;
											}

										} else
											return;
									}

									// Kickout. It is ignored while switch_user is raised, since
									// closing the old socket during a switch is expected.
									// Otherwise the main thread shows a toast and opens the login
									// screen, and isKickout blocks every reconnect path.
									if (strContent != null && strContent.contains("kickout") && strContent.contains("content")) {

										String[] fields = strContent.split(";");
										if (fields != null && fields.length > 0 && !switch_user) {

											mHandler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(DeviceDaemonService.this, getString(R.string.kickout), Toast.LENGTH_SHORT).show();

													Intent it = new Intent();

													it.setClass(DeviceDaemonService.this, LoginActivity_.class);
													it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(it);
												}
											});
											if(!switch_user) {
												isKickout = true;

												// In the background, the socket is only closed and
												// client keeps its reference. In the foreground, the
												// kickout listener is called, a "kick_out" broadcast
												// is sent, and client is cleared.
												if (!isAppOnForeground()) {
													if (client != null)
														client.close();
													return;
												}

												if (mKickoutCb != null)
													mKickoutCb.kickout();
												Intent it = new Intent("kick_out");
												sendBroadcast(it);

												if (client != null)
													client.close();
												client = null;
												return;
											}


										}
										return;
									}
									// Content of the form "[title]body" becomes a custom
									// notification, and an optional image URL follows a final
									// triple "&amp;" marker. For example, "[News]Hello" gives
									// title "News" and body "Hello". Since index 0 holds '[', a
									// found marker always has find > 0.
									if(msg.getContent().startsWith("[") && msg.getContent().contains("]")){
										int ntitle_end = msg.getContent().indexOf("]");
										String title = msg.getContent().substring(1, ntitle_end);
										int find = msg.getContent().lastIndexOf("&amp;&amp;&amp;");
										String strMsg_content = "";
										String imgPath = "";
										if(find > 0){
											imgPath = msg.getContent().substring("&amp;&amp;&amp;".length() + find);

											strMsg_content = msg.getContent().substring(ntitle_end+1, find);
										}else{

											strMsg_content = msg.getContent().substring(ntitle_end+1);

										}
										if(imgPath != null && imgPath.length() > 0) {
											HttpDownloader httpDownloader = new HttpDownloader();
											// The file name keeps its leading slash, because the
											// substring starts at the last "/". The download runs
											// on this handler thread before the notification is
											// shown with the local path it returns.
											int idx = imgPath.lastIndexOf("/");
											String fn = imgPath.substring(idx);
											String truePath = httpDownloader.downloadFile(imgPath,"",fn);
											showButtonNotify(title,strMsg_content,truePath);
										}else {
											showButtonNotify(title,strMsg_content,null);
										}
										return;

									}

									// Any content no branch above claimed is tried as a GPS
									// report. A report is passed to every registered GpsCallBack,
									// not only the one that asked, provided its latitude is above
									// 0 and its device is not "none". An online value of 1 maps to
									// true.
									GpsPackage gps = gson.fromJson(strContent, GpsPackage.class);
									if(gps != null && gps.getLatitude() > 0 && gps != null && !gps.getDevice().equals("none")){
										for(int i = 0; i < mGpsCbs.size(); i++){
											mGpsCbs.get(i).updateGps(gps.getDevice(),gps.getLatitude(),gps.getLongitude(),gps.getType(),gps.getStep(),gps.getPower(),gps.getIsCharging(),gps.getOnLine() == 1,gps.getTime());

										}
									}

								}catch (Exception e){
									e.printStackTrace();
									return;
								}

							}
						}.start();
					}else if(message.contains("\"type\":\"ping\"")){
						// A ping only refreshes the heartbeat time, and no reply is sent from
						// here.
						last_heartbeat_time = System.currentTimeMillis();
					}

			}



			// Marks the socket closed, clears the shared reference, and starts a thread that
			// decides whether to reconnect. That thread checks the network once, waits 200 ms,
			// counts the attempt and calls retryConnect while the count stays below
			// MAX_RE_CONNECT_TIMES.
			@Override
			public void onClose(int code, String reason, boolean remote) {

				isWebSocket_close = true;
				new Thread(){
					@Override
					public void run() {
						boolean network_is_avaliable = false;
						// The loop body runs once, since ii only takes the value 0. A failing
						// connectivity lookup breaks out with the network treated as unavailable.
						for(int ii = 0 ; ii < 1; ii++){
							if(network_is_avaliable)
								break;
							try {
								ConnectivityManager connectivityManager = (ConnectivityManager)instance.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
								NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
								if(networkInfo != null && networkInfo.length > 0){
									for(int i =0; i < networkInfo.length; i++){
										if(network_is_avaliable)
											break;
										if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED){
											network_is_avaliable = true;
										}
									}
								}
								try {
									Thread.sleep(100);
								}catch (Exception e){}
							}catch (Exception e){break;}

						}
						if(network_is_avaliable) {
							if (remote){
								try {
									Thread.sleep(200);
								}catch (Exception e){}

							}else {
								try {
									Thread.sleep(200);
								}catch (Exception e){}

							}
							// Without network nothing is counted or retried. A later connectivity
							// event or shouldConnect brings the socket back.
							reconnect_times ++;
							if(reconnect_times < MAX_RE_CONNECT_TIMES){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
									}
								});
								retryConnect();
							}else{
								mHandler.post(new Runnable() {
									@Override
									public void run() {
									}
								});
							}


						}

					}
				}.start();
				if(client != null)
					client.close();
                // The reference is cleared at once, ahead of the retry thread's 200 ms wait, so
                // createWebSocket there sees a null client and builds a fresh one.
                client = null;
			}

			@Override
			public void onError(Exception ex) {
				// Errors are only printed. Reconnecting is left to onClose.
				if(ex != null)
					ex.printStackTrace();
			}
		};
		// Stops any previous runner thread, interrupting and joining it, before the new client
		// gets its own thread.
		if (mWebThread != null && mWebThread.isAlive()) {
			mWebThread.interrupt();
			try {
				mWebThread.join();
			} catch (Exception e) {

			}
		}
		mWebThread = null;

		try {
			// WebSocketClient implements Runnable. Running it performs the connect and then the
			// read loop, so onOpen, onMessage and onClose arrive on this thread.
			mWebThread = new Thread(client);

			mWebThread.start();
		}catch (Exception e){

		}

	}
	// replaces escaped &quot; entities with plain quotes
	String convertString(String strJson){
		// Both the backslash-prefixed and the bare &quot; entities become a single quote
		// character. For example, {\&quot;push_type\&quot;:1} becomes {"push_type":1}. Null or
		// empty input returns an empty string.
		String strContent = "";
		if(strJson != null && strJson.length() > 0){
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < strJson.length();i++){
				char c = strJson.charAt(i);
				String t = strJson.substring(i);
				if(c == '\\' && t.startsWith("\\&quot;")){
					sb.append("\"");
					// Skips the rest of the entity. The loop's own i++ supplies the final step,
					// which is why one is subtracted from its length.
					i+="\\&quot;".length()-1;
				}else  if(c == '&' && t.startsWith("&quot;")){
					sb.append("\"");
					i+="&quot;".length()-1;
				}else{
					sb.append(c);
				}
			}
             strContent = sb.toString();
		}
		return strContent;
	}
	/**
	 * Skips reconnecting while a kickout or an identity switch is pending. Otherwise it stops the
	 * current runner thread and rebuilds through createWebSocket, and any exception is swallowed.
	 */
	void retryConnect(){
		if(isKickout || switch_user)
			return;
			if (mWebThread != null && mWebThread.isAlive()) {
				mWebThread.interrupt();
				try {
					mWebThread.join();
				} catch (Exception e) {

				}
			}
			mWebThread = null;

			try {
				createWebSocket();
			}catch (Exception e){

			}



	}

	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate. onConnect rebuilds the socket when the
	 * network returns, and onDisConnect tears it down when the network goes.
	 */
	ConnectStateReceiver mConReciver = new ConnectStateReceiver(){
		@Override
		protected void onConnect(boolean isWifi) {
			super.onConnect(isWifi);
			mHandler.post(new Runnable() {
				@Override
				public void run() {



				}
			});


			// The first connect event while a socket already exists only clears isFirst and keeps
			// that socket. Any other connect event drops the old socket and builds a new one.
			if(isFirst && client != null){
				isFirst = false;
			}else {
				if (client != null) {
					// switch_user is raised before close so that onClose's retry path stands down.
					// The new createWebSocket call clears it again.
					switch_user = true;
					client.close();

				    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });


                }
				client = null;
				if (mWebThread != null && mWebThread.isAlive()) {
					mWebThread.interrupt();
					try {
						mWebThread.join();
					} catch (Exception e) {

					}
				}
				mWebThread = null;

				agpsMap.clear();
				efencePushs.clear();
				isKickout = false;

				// Starting the count at 1 leaves three automatic retries, at counts 2, 3 and 4, if
				// this new socket closes before it ever opens.
				reconnect_times = 1;
				mWebThread = new Thread() {
					@Override
					public void run() {

									createWebSocket();


					}
				};
				mWebThread.start();
			}

		}

		@Override
		protected void onDisConnect() {
			super.onDisConnect();
			if(!isWebSocket_close && !switch_user){
			if(client != null){

				isWebSocket_close = true;
			}
			switch_user = false;
		}
			if(client != null){

				mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                	client.close();
                }
                client = null;

			if(mWebThread != null && mWebThread.isAlive()){
				mWebThread.interrupt();
				try {
					mWebThread.join();
				}catch (Exception e){}
			}
			mWebThread = null;

		}
	};

	/**
	 * Created when the service object is constructed, which Android does on the main thread.
	 * Runnables posted here, such as toasts and activity starts from message threads, therefore
	 * run on the main thread.
	 */
	Handler mHandler = new Handler();

	public interface iDeviceRemoveCallBack{
		void onRemoveDevice(String strSn);
	}
	public interface iKickOutCallback{
		void kickout();
	}

	public interface iToastCb{
		void showToast(String toast);
	}



	/**
	 * A registered device: its serial and the display name used in power notification titles.
	 */
	class Device{
		String strImei;
		String strName;
	}
	class LowPowerNotifyParam{
		int  id;
		String device;
	}

	/**
	 * Holds the last time stamp for one e-fence device, kept in efencePushs.
	 */
	class PushEfenceParam{
		String device;
		long last_time;
	}
	/**
	 * Holds the last pinGps time for one serial, kept in agpsMap.
	 */
	class PinParam{
		long last_time;
		String strSn;
	}
	/**
	 * Static so it can be called from onOpen. The "websocket_connect" broadcast is skipped when no
	 * service instance exists, but the applogin command is still sent.
	 */
	public static void appLogin(){
		if(instance != null)
		   instance.sendBroadcast(new Intent("websocket_connect"));
		sendMessage("action,applogin;socket_key,"+mstrKey);
	}
	/**
	 * Commands are flat "key,value;" strings that sendMessage delivers over HTTP, not over the
	 * socket. Replies, where any arrive, come back as socket messages.
	 */
	public void setUploadMode(int mode,String strSn){
		sendMessage("action,upload_mode;serial_no,"+strSn+";mode,"+mode+";appid,1");
	}
	public void onAddEfence(String strSn,String strLon,String strLat){
		sendMessage("action,add_efence;serial_no,"+strSn+";socket_key,"+mstrKey+";lon,"+strLon+";lat,"+strLat+";appid,1");
	}
	public void getUploadMode(String strSn){
		sendMessage("action,get_upload_mode;serial_no,"+strSn+";socket_key,"+mstrKey+";appid,1");
	}

	public void getRecentPushMsg(String strSn,long timestamp){
		sendMessage("action,get_push_msg;serial_no,"+strSn+";socket_key,"+mstrKey+";timestamp,"+timestamp+";appid,1");
	}

	public void shutDown(String strImei){
		sendMessage("action,shutdown;serial_no,"+strImei);
	}
	/**
	 * The first name given for a serial is kept, and later calls with the same serial are ignored.
	 */
	public void  AddDevice(String strImei,String strName){
		if(!devices.containsKey(strImei)){
			Device d = new Device();
			d.strImei = strImei;
			d.strName = strName;
			devices.put(strImei,d);
		}
	}
	public void clearDevice(){
		devices.clear();
	}
	public void RemoveDevice(String strImei){
		if(devices.containsKey(strImei))
			devices.remove(strImei);
	}
	ArrayList<GpsCallBack> mGpsCbs = new ArrayList<GpsCallBack>();
    /**
     * Maps the socket state to a code: 0 when there is no client, 2 open, 3 closing, 4 closed, 5
     * flush-and-close, and 1 for any other state, such as still connecting.
     */
    public int getClientState(){
    	return  client == null ? 0 : (client.isOpen() ? 2 : (client.isClosing() ? 3 : (client.isClosed() ? 4: (client.isFlushAndClose() ? 5 :1)) ));
	}
	public interface GpsCallBack{
		void updateGps(String device, double latitude, double longitude, int type, int step, int power, int ischarging, boolean bOnline,long dtTime);
	}
	/**
	 * Registers the callback if it is new and then requests a position. The reply arrives as a GPS
	 * message on the socket and is passed to every registered callback.
	 */
	public void getGps(String strSn,GpsCallBack cb){
		if(cb != null){
			if(!mGpsCbs.contains(cb))
				mGpsCbs.add(cb);
		}
		sendMessage("action,getpgs;serial_no,"+strSn+";socket_key,"+mstrKey);
	}
	/**
	 * Registers the callback without sending a request. Null and duplicate callbacks are ignored.
	 */
	public void addGpsCallBack(String strSn,GpsCallBack cb){
		if(cb != null){
			if(!mGpsCbs.contains(cb))
				mGpsCbs.add(cb);
		}
	}
	public void RemoveGpsCallBack(GpsCallBack cb){
		if(cb != null){
			if(mGpsCbs.contains(cb)){
				mGpsCbs.remove(cb);
			}
		}
	}
	/**
	 * Limits position requests to one per serial every 30000 ms and returns false when throttled.
	 * For example, a call at 0 s sends, a call at 10 s returns false, and a call at 31 s replaces
	 * the entry and sends again.
	 */
	public boolean pinGps(String strSn){
		PinParam p = agpsMap.get(strSn);
		if(p != null){
			long now = System.currentTimeMillis();
			if(now - p.last_time < 30000){
				return false;
			}else{
				agpsMap.remove(strSn);
			}
		}
		sendMessage("action,agps;serial_no,"+strSn);
		PinParam pp = new PinParam();
		pp.strSn = strSn;
		pp.last_time = System.currentTimeMillis();
		agpsMap.put(strSn,pp);
		return true;
	}
	/**
	 * If the last heartbeat is 60000 ms old or older and some network is connected, the silent
	 * socket is closed and cleared, and onClose then takes over reconnecting. No heartbeat yet (0)
	 * skips this check. The command itself is posted as a form over HTTP after a 500 ms delay on a
	 * new thread.
	 */
	public static void sendMessage(final String strMsg){
		long now = System.currentTimeMillis();
		if(last_heartbeat_time > 0 && now - last_heartbeat_time >= 60000){
			if(instance != null){
				try {
					ConnectivityManager connectivityManager = (ConnectivityManager) instance.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
					if (networkInfo != null && networkInfo.length > 0) {
						for (int i = 0; i < networkInfo.length; i++) {


							if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
								// 关闭旧连接
								if (client != null) {

									try {
                                        client.close();
									}catch (Exception e){}
									client = null;

								}


							}
						}
					}
				}catch (Exception e){}
			}
		}
		new Thread(){
			@Override
			public void run() {

				try {
					Thread.sleep(500);
				} catch (Exception e) {

				}

				// This local OkHttpClient shadows the static socket field of the same name inside
				// this thread.
				OkHttpClient client = new OkHttpClient();
				String url = "http://"+Host_URL+"/boloyu.php";
				FormBody formBody = new FormBody.Builder()
						.add("action", "wscmd")
						.add("cmd", strMsg)
						.add("productId", "50045")
						.build();
				Request request = new Request.Builder()
						.url(url)
						.post(formBody)
						.build();
				try {
					// The response body is only printed. Failures are printed and not retried.
					Response response = client.newCall(request).execute();
					String strRet = response.body().string();
					System.out.print(strRet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

    /**
     * Shows a custom notification laid out with msg_item. A null url hides the image view, and a
     * non-empty url is loaded as a local file into it. Every call uses id 0, so each new
     * notification replaces the previous one. The layout is also set as the expanded view on API
     * 16 and later, and any exception is swallowed.
     */
    public void showButtonNotify(String title,String content,String url){
    	try{
			NotificationManager manager;
			manager =  (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
			android.support.v4.app.NotificationCompat.Builder mBuilder
					=new android.support.v4.app.NotificationCompat.Builder(this);

			RemoteViews mRemoteViews = new RemoteViews(getPackageName(),R.layout.msg_item);
			//在RemoteViews视图中显示我们传递过来的文本信息;
			//第一个参数R.id :控件的id值;第二个text信息
			mRemoteViews.setTextViewText(R.id.msg_title,title);
			mRemoteViews.setTextViewTextSize(R.id.msg_title, TypedValue.COMPLEX_UNIT_SP,20);
			mRemoteViews.setTextColor(R.id.msg_title,Color.BLACK);
			if(url == null) {
				mRemoteViews.setViewVisibility(R.id.msg_img, View.GONE);
				mRemoteViews.setViewVisibility(R.id.content, View.VISIBLE);
				mRemoteViews.setTextViewText(R.id.content, content);
				mRemoteViews.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_SP, 16);
				mRemoteViews.setTextColor(R.id.content, Color.BLACK);
			}else {
				mRemoteViews.setViewVisibility(R.id.content, View.VISIBLE);
				mRemoteViews.setTextViewText(R.id.content, content);
				mRemoteViews.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_SP, 16);
				mRemoteViews.setTextColor(R.id.content, Color.BLACK);
				mRemoteViews.setViewVisibility(R.id.msg_img, View.VISIBLE);
				if(url != null && url.length() > 0)
					mRemoteViews.setImageViewUri(R.id.msg_img,Uri.fromFile(new File(url)));

			}

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.mstirling_ic_launcher);
			mBuilder
					.setContent(mRemoteViews)
					//点击事件,PendingIntent
					.setContentIntent(getDefaultIntent(2))
					//用于显示到status bar的时间
					.setWhen(System.currentTimeMillis())
					//状态通知bar显示的标题
					.setTicker(title)
					//优先级,设置通知的紧急程度;
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					//禁止通知直接删除
					.setOngoing(true)
					//大图标
					.setLargeIcon(bmp)
					//小图标
					.setSmallIcon(R.mipmap.mstirling_ic_launcher);

			//构建一个notify
			Notification notify  = mBuilder.build();
			// Assigning the flags replaces the ones the builder set, leaving only ongoing and
			// auto-cancel.
			notify.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
			//设置自定义的notify视图
			if(Build.VERSION.SDK_INT >= 16)
				notify.bigContentView = mRemoteViews;
			manager.notify(0,notify);

		}catch (Exception e){}
    }
    //获取PendingIntent对象
    public PendingIntent getDefaultIntent( int flags){
        // Wraps an empty intent with request code 1. The caller's value is passed as the
        // PendingIntent flags, and showButtonNotify passes 2.
        return PendingIntent.getActivity(this, 1, new Intent(),flags);
    }


}
