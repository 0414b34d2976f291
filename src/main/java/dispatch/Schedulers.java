package dispatch;

public final class Schedulers {
    /**
     * One worker a processor, at least 2, named DefaultDispatcher-worker-N.
     */
    public static final SchedulingDispatcher defaultScheduler = new SchedulingDispatcher() {
        {
            scheduler = new Scheduler(Math.max(2, Runtime.getRuntime().availableProcessors()), "DefaultDispatcher-worker-");
        }
    };
}
