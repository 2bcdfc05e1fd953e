/*
 * Holds the default factory and the current one, which starts as the default; volatile makes a
 * replacement visible to every thread calling getFactory.
 */
package internal;

/**
 * Provides the global {@link ExecutorFactory}.
 */
public final class ExecutorProvider {
    public static final ExecutorFactory defaultFactory;
    public static volatile ExecutorFactory factory;

    public static ExecutorFactory getFactory() {
        return factory;
    }

    static {
        defaultFactory = new DefaultExecutorFactory();
        factory = defaultFactory;
    }
}
