/*
 * Builds fixed-size thread pools and wraps them so callers cannot reconfigure them; the default
 * executor has four threads and the single-thread one has one.
 */
package internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DefaultExecutorFactory implements ExecutorFactory {
    @Override
    public final ExecutorService newThreadPool(int corePoolSize, ThreadFactory threadFactory, int maxTimeout) {
        // Core size equals maximum size and the queue has no bound, so the pool never grows beyond
        // corePoolSize and extra tasks wait in the queue. Idle core threads end after 60 seconds.
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }

    @Override
    public final ExecutorService newDefaultExecutor(int processorCount, int unused) {
        return this.newThreadPool(4, Executors.defaultThreadFactory(), 2);
    }

    @Override
    public final ExecutorService newSingleThreadExecutor(final ThreadFactory threadFactory, final int unused) {
        return this.newThreadPool(1, threadFactory, 1);
    }
}
