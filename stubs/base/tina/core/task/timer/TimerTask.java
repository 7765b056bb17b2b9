/*
 * Stand-in for the "tina" task framework's TimerTask (in-house jar, no registry serves it).
 * A repeating task: once requested, the service calls doTimeMethod() on a worker thread at once and
 * then every period seconds, counted from the end of the previous call, until doTimeMethod()
 * returns true or cancel() is called.
 */
package base.tina.core.task.timer;

import base.tina.core.task.Task;

public abstract class TimerTask extends Task {

    private final long periodMillis;
    private volatile boolean cancelled;

    /** @param seconds the period in seconds (values below 1 count as 1) */
    public TimerTask(int seconds) {
        super(0);
        periodMillis = Math.max(1, seconds) * 1000L;
    }

    /** Returns true when the timer is done and must not run again. */
    protected abstract boolean doTimeMethod();

    @Override
    public final void run() throws Exception {
        if (!cancelled && doTimeMethod()) {
            cancelled = true;
        }
    }

    public long getPeriodMillis() {
        return periodMillis;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
