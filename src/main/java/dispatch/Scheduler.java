package dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import tasks.TaskContext;

/**
 * A fixed pool of daemon workers taking tasks from the front of one queue.
 */
public final class Scheduler {
    private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
    private final List<Thread> workers = new ArrayList<>();

    public Scheduler(int workerCount, String namePrefix) {
        for (int i = 1; i <= workerCount; i++) {
            Thread worker = new Thread(this::work, namePrefix + i);
            worker.setDaemon(true);
            workers.add(worker);
        }
        workers.forEach(Thread::start);
    }

    /**
     * From one of this scheduler's workers a plain task is taken next and a tail task last; from
     * any other thread both go to the back.
     */
    public void enqueue(Runnable block, TaskContext context, boolean tailDispatch) {
        RunnableTask task = new RunnableTask(block, System.nanoTime(), context);
        if (!tailDispatch && workers.contains(Thread.currentThread())) {
            queue.addFirst(task);
        } else {
            queue.addLast(task);
        }
    }

    /**
     * Bit 2 of mask takes the default context and bit 4 the default tail flag (false); with bit 4
     * clear it is a tail dispatch.
     */
    public static void submit(Scheduler scheduler, Runnable block, int mask) {
        TaskContext context = (mask & 2) != 0 ? SchedulerDefaults.taskContext : null;
        scheduler.enqueue(block, context, (mask & 4) == 0);
    }

    private void work() {
        Thread self = Thread.currentThread();
        while (true) {
            Runnable task;
            try {
                task = queue.takeFirst();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (Throwable error) {
                self.getUncaughtExceptionHandler().uncaughtException(self, error);
            }
        }
    }
}
