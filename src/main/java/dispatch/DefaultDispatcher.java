/*
 * Routes dispatched blocks to the shared default scheduler with the default task context, through
 * a single shared instance.
 */
package dispatch;

import coroutines.CoroutineContext;
import runtime.ExecutorDispatcher;

/**
 * Dispatcher that hands blocks to the default scheduler.
 */
public final class DefaultDispatcher extends ExecutorDispatcher {
    public static final DefaultDispatcher instance = new DefaultDispatcher();

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable block) {
        Schedulers.defaultScheduler.scheduler.enqueue(block, SchedulerDefaults.taskContext, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable block) {
        // Identical to dispatch except that the last enqueue argument is true instead of false.
        Schedulers.defaultScheduler.scheduler.enqueue(block, SchedulerDefaults.taskContext, true);
    }
}
