/*
 * Stand-in for the "tina" framework's ConnectionService (in-house jar, no registry serves it): an
 * Android Service that owns an ATaskService (mAService, set by the subclass in onCreate before
 * calling super.onCreate()), reports network changes and hands each start command to the subclass.
 * The push-connection hooks (login, register, bindOthers, permissions, status) are declared for the
 * subclass; this app has no push server, so nothing here calls them.
 */
package com.tgx.io.connect.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.tgx.tina.android.task.ATaskService;

public abstract class ConnectionService extends Service {

    /** Int extra of a start intent that is passed to onActionReceive (0 when absent). */
    public static final String EXTRA_ACTION = "tina.connection.action";

    protected ATaskService mAService;

    private BroadcastReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (mAService != null) {
            mAService.startAService(this);
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    onNetworkChange();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onActionReceive(intent.getIntExtra(EXTRA_ACTION, 0), intent.getExtras());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (mAService != null) {
            mAService.stopAService();
        }
        super.onDestroy();
    }

    protected abstract void login(String host, String port, String channel);

    protected abstract void register(String host, String port);

    protected abstract void bindOthers(String host);

    protected abstract String actionCPermission();

    protected abstract String actionSPermission();

    protected abstract void onActionReceive(int action, Bundle bundle);

    protected abstract Bundle getServiceStatus();

    public abstract void onNetworkChange();
}
