/*
 * Stand-in for the "tina" task framework's ITaskRun (in-house jar, no registry serves it).
 */
package base.tina.core.task.infc;

public interface ITaskRun {

    /**
     * How a committed result reaches the listeners: WAKE_UP delivers it at once, NO_WAKE_UP leaves it
     * queued until the service wakes next (at the latest when the committing task ends).
     */
    enum CommitAction {
        WAKE_UP, NO_WAKE_UP
    }

    /** Called by the service when the task is requested, before it is queued. */
    void initTask();

    /** Runs on a worker thread; an exception is handed to the listeners' exCaught with the task itself. */
    void run() throws Exception;

    int getSerialNum();
}
