/*
 * Stand-in for the "tina" task framework's ITaskProgress (in-house jar, no registry serves it).
 * Only its outcome type is used by the project: receivers compare type.name() with
 * "complete", "cancel" and "error".
 */
package base.tina.core.task.infc;

public interface ITaskProgress {

    enum TaskProgressType {
        complete, cancel, error
    }
}
