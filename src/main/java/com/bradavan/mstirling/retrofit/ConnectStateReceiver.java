/*
 * Broadcast receiver that, on each broadcast, checks whether an active network is available and
 * whether Wi-Fi reports a non-empty BSSID. It then calls onConnect with that Wi-Fi flag, or
 * onDisConnect. Both callbacks are empty here, so subclasses supply the behaviour; the Wi-Fi flag
 * and the last result persist in fields between broadcasts.
 */
package com.bradavan.mstirling.retrofit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/*
* 网络状态改变
* */
public class ConnectStateReceiver extends BroadcastReceiver {

    boolean connectState = false;
    boolean is_wifi_connected = false;
    @Override public void onReceive(Context context, Intent intent) {

        // Starts from the previous Wi-Fi flag, but every path below overwrites bconnect before it
        // is used.
        boolean bconnect = is_wifi_connected;
        try {
            // Pauses 300 ms on the thread running onReceive before querying; an
            // InterruptedException lands in the catch and is reported as a disconnect.
            Thread.sleep(300);
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                bconnect = false;
            } else {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    bconnect = false;
                } else {
                    bconnect = true;
                    WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // If WifiManager is null, is_wifi_connected keeps whatever value the previous
                    // broadcast left.
                    if (wifiMgr != null) {
                        if( wifiMgr.getConnectionInfo() != null ){
                            String bssid = wifiMgr.getConnectionInfo().getBSSID();
                            if( bssid != null && bssid.length() > 0 )
                                is_wifi_connected = true;
                            else
                                is_wifi_connected = false;
                        }else{
                            is_wifi_connected = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            bconnect = false;
        }

        if (bconnect) {
            onConnect( is_wifi_connected );
        } else {
            onDisConnect();
        }

        // Stored after the callback has run, so a subclass reading connectState inside onConnect
        // sees the previous result.
        connectState = bconnect;
    }

    protected void onConnect( boolean onWifi ) {
    }
    protected void onDisConnect() {
    }
}
