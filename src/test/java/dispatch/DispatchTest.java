/*
 * Checks dispatch order and failure handling for a one-worker SchedulingDispatcher, for the
 * default dispatcher's threads, and for RunnableTask's run and toString. Each block records its
 * name and thread in ran. poll with a 5-second timeout returns null on a timeout, so a missing
 * block fails the assertion and the test does not hang.
 */
package dispatch;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import tasks.TaskContext;

public class DispatchTest {
    private final BlockingQueue<String> ran = new LinkedBlockingQueue<>();

    /**
     * One worker makes the order observable; it is named test-worker-1 because Scheduler numbers
     * its worker names from 1.
     */
    private static SchedulingDispatcher oneWorker() {
        SchedulingDispatcher dispatcher = new SchedulingDispatcher() {
        };
        dispatcher.scheduler = new Scheduler(1, "test-worker-");
        return dispatcher;
    }

    private void record(String name) {
        ran.add(name + " " + Thread.currentThread().getName());
    }

    @Test
    public void defaultDispatcherRunsOnDefaultWorkers() throws Exception {
        DefaultDispatcher.instance.dispatch(null, () -> record("a"));
        DefaultDispatcher.instance.dispatchYield(null, () -> record("b"));
        // The order of a and b is not asserted: with at least two workers they may run at the same
        // time.
        assertTrue(ran.poll(5, SECONDS).matches("[ab] DefaultDispatcher-worker-\\d+"));
        assertTrue(ran.poll(5, SECONDS).matches("[ab] DefaultDispatcher-worker-\\d+"));
    }

    @Test
    public void schedulingDispatcherRunsPlainBeforeYield() throws Exception {
        SchedulingDispatcher dispatcher = oneWorker();
        // Queued from the worker, the yield goes to the back of the queue and the plain dispatch
        // to the front, so B runs before A.
        dispatcher.dispatch(null, () -> {
            dispatcher.dispatchYield(null, () -> record("A"));
            dispatcher.dispatch(null, () -> record("B"));
        });
        assertEquals("B test-worker-1", ran.poll(5, SECONDS));
        assertEquals("A test-worker-1", ran.poll(5, SECONDS));
    }

    @Test
    public void outsideBlocksRunInOrderPastFailures() throws Exception {
        BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> errors.add(error));
        try {
            SchedulingDispatcher dispatcher = oneWorker();
            IllegalStateException failure = new IllegalStateException("boom");
            // From the test thread every block goes to the back, yield or not, so they run in the
            // order 1, failure, 2, 3.
            dispatcher.dispatch(null, () -> record("1"));
            dispatcher.dispatch(null, () -> {
                throw failure;
            });
            dispatcher.dispatchYield(null, () -> record("2"));
            dispatcher.dispatch(null, () -> record("3"));
            assertEquals("1 test-worker-1", ran.poll(5, SECONDS));
            assertEquals("2 test-worker-1", ran.poll(5, SECONDS));
            assertEquals("3 test-worker-1", ran.poll(5, SECONDS));
            // The worker has no handler of its own, so the failure reaches the default handler set
            // above; 2 and 3 show the worker went on after it.
            assertSame(failure, errors.poll(5, SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Succeeds on its first run and throws on every run after that.
     */
    static final class Job implements Runnable {
        boolean fail;

        @Override
        public void run() {
            if (fail) {
                throw new IllegalStateException("job failed");
            }
            fail = true;
        }
    }

    @Test
    public void runnableTaskRunsAndDescribesItself() {
        Job job = new Job();
        TaskContext context = new TaskContext();
        // The second argument is the time value, which Scheduler takes from System.nanoTime();
        // toString prints it as it is.
        RunnableTask task = new RunnableTask(job, 40, context);
        task.run();
        assertTrue(job.fail);
        // A second run reaches the job again and lets its exception through.
        assertThrows(IllegalStateException.class, task::run);
        // The text has the form Task[simple class name@identity hash in hex, time, context].
        assertEquals("Task[Job@" + Integer.toHexString(System.identityHashCode(job)) + ", 40, " + context + "]", task.toString());
    }
}
