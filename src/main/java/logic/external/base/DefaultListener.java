package logic.external.base;

import base.tina.core.log.LogPrinter;
import base.tina.core.task.Task;
import base.tina.core.task.TaskService;
import base.tina.core.task.infc.ITaskListener;
import base.tina.core.task.infc.ITaskRecycle;
import base.tina.core.task.infc.ITaskResult;

/**
 * The task service's fallback listener and recycler: it consumes nothing, logs task failures, and
 * disposes every result once the listeners have seen it.
 */
public class DefaultListener implements ITaskListener, ITaskRecycle {

    @Override
    public int getBindSerial() {
        return 0;
    }

    @Override
    public boolean handleResult(ITaskResult taskResult, TaskService taskService) {
        return false;
    }

    @Override
    public boolean exCaught(ITaskResult taskResult, TaskService taskService) {
        if (taskResult instanceof Task) {
            Throwable t = ((Task) taskResult).getError();
            LogPrinter.d("DefaultListener", "task " + taskResult.getSerialNum() + " failed: " + t);
        }
        return false;
    }

    @Override
    public void recycle(ITaskResult taskResult) {
        if (taskResult != null) {
            taskResult.dispose();
        }
    }
}
