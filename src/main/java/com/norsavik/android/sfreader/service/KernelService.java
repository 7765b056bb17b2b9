/*
 * Background connection service that, when created, builds a task service, attaches a default
 * listener and an I/O service to it, queues one notification-time task and then starts it. The
 * created instance is kept in a static field so getService can hand that task service to other
 * code.
 */
package com.norsavik.android.sfreader.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import base.tina.external.io.IoService;

import com.brarovan.httpsdk.util.NetUtil;
import com.tgx.io.connect.android.ConnectionService;
import com.tgx.tina.android.task.ATaskService;

import logic.action.GetNotiTimeTask;
import logic.external.base.DefaultListener;

public class KernelService extends ConnectionService {

    /**
     * Both intervals are 5 * 60 = 300, so the network check in runOnce passes the same value
     * either way.
     */
    public static final int GET_MESSAGE_TIME_WIFI = 5 * 60;
    public static final int GET_MESSAGE_TIME_TC = 5 * 60;
    public DefaultListener defaultListener;

    public IoService ioService;

    private static KernelService instance;

    private Handler mH = new Handler();

    private Context context;

    /**
     * Reads the static instance, so it can only be called after onCreate has run.
     */
    public static final ATaskService getService() {
        return instance.mAService;
    }

    @Override
    public void onCreate() {
        instance = this;
        context = this;

        init();

        // The parent's onCreate runs after init, so the task service is already assigned when it
        // starts.
        super.onCreate();
    }

    private void init() {
        mAService = new ATaskService();
        ioService = new IoService(mAService);
        mAService.addListener(defaultListener = new DefaultListener());
        // The same listener object serves both as event listener and as the recycle handler.
        mAService.setRecycle(defaultListener);

        runOnce();
        mAService.startAService(this);
    }

    private void runOnce() {
        if (NetUtil.isWifiConnected(context)) {
            mAService.requestService(new GetNotiTimeTask(GET_MESSAGE_TIME_WIFI, context, mH), false);
        } else {
            mAService.requestService(new GetNotiTimeTask(GET_MESSAGE_TIME_TC, context, mH), false);
        }
    }

    @Override
    protected void login(String host, String port, String channel) {

    }

    @Override
    protected String actionCPermission() {
        return null;
    }

    @Override
    protected String actionSPermission() {
        return null;
    }

    @Override
    protected void onActionReceive(int action, Bundle bundle) {

    }

    @Override
    protected void bindOthers(String host) {

    }

    @Override
    protected void register(String host, String port) {

    }

    @Override
    protected Bundle getServiceStatus() {
        Bundle bundle = new Bundle();
        return bundle;
    }

    @Override
    public void onNetworkChange() {
    }

}
