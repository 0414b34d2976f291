/*
 * Holds one shared TaskContext, which Scheduler.submit uses when mask bit 2 is set.
 */
package dispatch;

import tasks.TaskContext;

public final class SchedulerDefaults {
    public static final TaskContext taskContext = new TaskContext();
}
