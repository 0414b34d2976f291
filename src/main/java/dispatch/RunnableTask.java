/*
 * A task that runs a wrapped Runnable and describes itself by the runnable's class name, a hex
 * string from DebugStrings, its deadline and its context.
 */
package dispatch;

import runtime.DebugStrings;
import tasks.TaskContext;

/**
 * A `Runnable`-backed task.
 */
public final class RunnableTask extends BaseTask {
    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long deadline, TaskContext context) {
        super(deadline, context);
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } finally {
            // Runs even when the runnable throws; a null context makes this throw
            // NullPointerException, which replaces any exception from the runnable.
            this.context.getClass();
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Task[");
        sb.append(runnable.getClass().getSimpleName());
        sb.append('@');
        sb.append(DebugStrings.hexAddress(runnable));
        sb.append(", ");
        sb.append(this.deadline);
        sb.append(", ");
        sb.append(this.context);
        sb.append(']');
        return sb.toString();
    }
}
