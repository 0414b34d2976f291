/*
 * Empty interface, used as the type of each dispatcher's context argument.
 */
package coroutines;

public interface CoroutineContext {
}
