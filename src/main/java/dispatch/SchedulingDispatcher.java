/*
 * Submits blocks to the scheduler held in its field; dispatch and dispatchYield differ only in the
 * integer passed to Scheduler.submit, six or two.
 */
package dispatch;

import coroutines.CoroutineContext;
import runtime.AbstractDispatcher;

/**
 * Base scheduling dispatcher implementation.
 */
public abstract class SchedulingDispatcher extends AbstractDispatcher {
    public Scheduler scheduler;

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable block) {
        Scheduler.submit(this.scheduler, block, 6);
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable block) {
        Scheduler.submit(this.scheduler, block, 2);
    }
}
