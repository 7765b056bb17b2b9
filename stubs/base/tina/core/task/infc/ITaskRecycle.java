/*
 * Part of the stand-in for the "tina" task framework (in-house jar, no registry serves it).
 * Receives every result after all listeners have seen it.
 */
package base.tina.core.task.infc;

public interface ITaskRecycle {

    void recycle(ITaskResult taskResult);
}
