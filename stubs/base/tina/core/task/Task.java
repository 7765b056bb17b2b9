/*
 * Stand-in for the "tina" task framework's Task (in-house jar, no registry serves it).
 * A unit of work that a TaskService queues and runs on one of its worker threads. Results are
 * handed back with commitResult; an exception thrown by run() goes to the listeners' exCaught with
 * the task itself as the ITaskResult.
 */
package base.tina.core.task;

import base.tina.core.task.infc.ITaskResult;
import base.tina.core.task.infc.ITaskRun;

public abstract class Task implements ITaskRun, ITaskResult {

    /**
     * Set by a subclass (before super.initTask()) when the task must run alone: it waits until the
     * running tasks have ended, and no other task starts while it runs.
     */
    protected boolean isBloker;

    /** Higher runs earlier; tasks of equal priority run in request order. */
    protected final int priority;

    volatile TaskService service;
    int bindSerial;
    boolean blocking;
    private volatile Throwable error;

    public Task(int priority) {
        this.priority = priority;
    }

    @Override
    public void initTask() {
        blocking = isBloker;
        error = null;
    }

    /** The bind serial the task was requested with (0 for none). */
    public int getBindSerial() {
        return bindSerial;
    }

    /** The exception run() threw, or null. */
    public Throwable getError() {
        return error;
    }

    void setError(Throwable t) {
        error = t;
    }

    /** Hands a result to the listeners of the service that runs this task. */
    protected void commitResult(ITaskResult result, CommitAction action) {
        TaskService s = service;
        if (s == null) {
            throw new IllegalStateException("task was not requested from a TaskService");
        }
        s.commit(result, bindSerial, false, action != CommitAction.NO_WAKE_UP);
    }

    @Override
    public void dispose() {
        error = null;
    }
}
