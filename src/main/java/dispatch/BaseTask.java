package dispatch;

import tasks.TaskContext;

/**
 * A schedulable unit of work with its deadline and `TaskContext`.
 */
public abstract class BaseTask implements Runnable {
    /**
     * These fields are public and mutable, so a task's deadline and context can be reassigned
     * after construction.
     */
    public long deadline;
    public TaskContext context;

    public BaseTask(long deadline, TaskContext context) {
        this.deadline = deadline;
        this.context = context;
    }
}
