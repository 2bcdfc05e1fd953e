/*
 * Contract for creating executor services: a default pool, a single-thread executor and a pool of
 * a given size.
 */
package internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Creates executor services.
 */
public interface ExecutorFactory {
    ExecutorService newDefaultExecutor(int processorCount, int unused);

    ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int unused);

    ExecutorService newThreadPool(int processorCount, ThreadFactory threadFactory, int unused);
}
