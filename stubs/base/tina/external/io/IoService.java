/*
 * Stand-in for the "tina" framework's IoService (in-house jar, no registry serves it). The project
 * only creates it over its task service; the app has no socket connection for it to carry.
 */
package base.tina.external.io;

import base.tina.core.task.TaskService;

public class IoService {

    private final TaskService taskService;

    public IoService(TaskService taskService) {
        this.taskService = taskService;
    }

    public TaskService getTaskService() {
        return taskService;
    }
}
