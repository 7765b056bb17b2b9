/*
 * Stand-in for the "tina" framework's Android task service (in-house jar, no registry serves it):
 * the TaskService that an Application or Service owns and starts with startAService(context).
 */
package com.tgx.tina.android.task;

import android.content.Context;
import android.os.SystemClock;

import base.tina.core.task.TaskService;

public class ATaskService extends TaskService {

    private Context context;

    public ATaskService() {
    }

    /** Starts the worker and dispatch threads; tasks requested earlier start running now. */
    public void startAService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        startService();
    }

    public void stopAService() {
        stopService();
    }

    /** Timers follow the device's elapsed time since boot, which a wall-clock change leaves alone. */
    @Override
    protected long now() {
        return SystemClock.elapsedRealtime();
    }

    /** The context given to startAService, or null before it. */
    public Context getContext() {
        return context;
    }
}
