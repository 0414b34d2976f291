/*
 * Empty context class; Scheduler attaches an instance, or null, to each task it queues.
 */
package tasks;

public class TaskContext {
}
