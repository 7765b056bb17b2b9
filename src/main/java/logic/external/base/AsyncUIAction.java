package logic.external.base;

import com.norsavik.android.sfreader.BaseBusinessActivity;

import java.util.concurrent.atomic.AtomicInteger;

import base.tina.core.task.TaskService;
import base.tina.core.task.infc.ITaskListener;
import base.tina.core.task.infc.ITaskResult;

/**
 * An action bound to an activity that runs its work as tasks on the activity's task service
 * (BaseBusinessActivity.mAService). It registers itself as a listener of that service with its own
 * bind serial: tasks requested with getBindSerial() hand their results (handleResult) and failures
 * (exCaught, with the failed task) to this action first. Callbacks run on the service's dispatch
 * thread, so UI work goes through a Handler.
 */
public abstract class AsyncUIAction<T> implements ITaskListener {

    private static final AtomicInteger SERIAL = new AtomicInteger(1);

    protected T bActivity;

    private final int bindSerial = SERIAL.getAndIncrement();

    private TaskService service;

    public AsyncUIAction(T bActivity) {
        this.bActivity = bActivity;
        bind();
        create();
    }

    private void bind() {
        if (bActivity instanceof BaseBusinessActivity) {
            TaskService s = ((BaseBusinessActivity) bActivity).mAService;
            if (s != null && s != service) {
                if (service != null) {
                    service.removeListener(this);
                }
                service = s;
                s.addListener(this);
            }
        }
    }

    @Override
    public int getBindSerial() {
        return bindSerial;
    }

    /** Called once, at the end of construction. */
    public abstract void create();

    public abstract <E> void start(E object);

    /** Rebinds the action to the given activity, then starts it. */
    public <E> void start(E object, T activity) {
        bActivity = activity;
        bind();
        start(object);
    }

    @Override
    public abstract boolean handleResult(ITaskResult taskResult, TaskService taskService);

    @Override
    public abstract boolean exCaught(ITaskResult taskResult, TaskService taskService);

    /** Unregisters the action; results of its tasks no longer reach it. */
    public void dispose() {
        if (service != null) {
            service.removeListener(this);
            service = null;
        }
    }
}
