/*
 * Keep-alive service that, each time it is started, binds to DeviceDaemonService with
 * BIND_IMPORTANT and returns START_STICKY so the system restarts it if killed. When the binding to
 * the daemon drops, it starts and rebinds the daemon, so each side helps keep the other running.
 * onDestroy releases the binding through the same connection object.
 */
package com.bradavan.mstirling.retrofit;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class GuardService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients get an empty ProcessConnection.Stub that adds nothing of its own here.
        return new ProcessConnection.Stub(){

        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command calls bindService again, reusing the single mServiceConnection.
        bindService(new Intent(this, DeviceDaemonService.class), mServiceConnection, Context.BIND_IMPORTANT);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
    }


    /**
     * One shared connection object for every bind and for the unbind in onDestroy.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("test", "GuardService:建立链接");
        }

        // Restart and rebind the daemon service when the connection is lost
        @Override
        public void onServiceDisconnected(ComponentName name) {
            startService(new Intent(GuardService.this, DeviceDaemonService.class));
            bindService(new Intent(GuardService.this, DeviceDaemonService.class), mServiceConnection, Context.BIND_IMPORTANT);
        }
    };

}
