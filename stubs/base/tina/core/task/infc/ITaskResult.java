/*
 * Stand-in for the "tina" task framework's ITaskResult (in-house jar, no registry serves it).
 * Anything a TaskService hands to its listeners: a committed result, or a failed Task itself.
 */
package base.tina.core.task.infc;

public interface ITaskResult {

    /** Lets listeners tell results apart; by the project's convention a task's serial is the negative of its result's. */
    int getSerialNum();

    /** Called by the service's recycler once every listener has seen the object. */
    void dispose();
}
