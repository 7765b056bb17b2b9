/*
 * Part of the stand-in for the "tina" task framework (in-house jar, no registry serves it).
 * What a TaskService hands results to. A task requested with a bind serial is delivered first to
 * the listeners whose getBindSerial() equals it, then to the others in the order they were added,
 * until one returns true.
 */
package base.tina.core.task.infc;

import base.tina.core.task.TaskService;

public interface ITaskListener {

    /** 0 means the listener is bound to no request and only sees what bound listeners leave. */
    int getBindSerial();

    /** Returns true when the result was consumed. */
    boolean handleResult(ITaskResult taskResult, TaskService taskService);

    /** Called with the failed Task (its getError() holds the exception); true when consumed. */
    boolean exCaught(ITaskResult taskResult, TaskService taskService);
}
