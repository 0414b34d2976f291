package dispatch;

import coroutines.CoroutineContext;
import runtime.ExecutorDispatcher;
import tasks.TaskContext;

/**
 * Dispatcher that hands blocks to the default scheduler.
 */
public final class DefaultDispatcher extends ExecutorDispatcher {
    /**
     * Shared instance that keeps no scheduler of its own and reads Schedulers.defaultScheduler on
     * every call.
     */
    public static final DefaultDispatcher instance = new DefaultDispatcher();

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable block) {
        SchedulingDispatcher schedulingDispatcher = Schedulers.defaultScheduler;
        TaskContext taskContext = SchedulerDefaults.taskContext;
        schedulingDispatcher.scheduler.enqueue(block, taskContext, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable block) {
        SchedulingDispatcher schedulingDispatcher = Schedulers.defaultScheduler;
        TaskContext taskContext = SchedulerDefaults.taskContext;
        // Same as dispatch except that the last enqueue argument is true instead of false.
        schedulingDispatcher.scheduler.enqueue(block, taskContext, true);
    }
}
