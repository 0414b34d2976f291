/*
 * Dispatcher contract: each subclass decides where dispatch and dispatchYield run a block.
 */
package runtime;

import coroutines.CoroutineContext;

public abstract class AbstractDispatcher {

    public abstract void dispatch(CoroutineContext context, Runnable block);

    public abstract void dispatchYield(CoroutineContext context, Runnable block);
}
