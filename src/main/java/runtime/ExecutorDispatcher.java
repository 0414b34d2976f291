/*
 * Abstract dispatcher that adds no members; subclasses still implement dispatch and dispatchYield.
 */
package runtime;

public abstract class ExecutorDispatcher extends AbstractDispatcher {
}
