package app.api.internal;

import androidx.annotation.WorkerThread;

/**
 * Task that does its work while holding the lock of a {@link ConnectingState};
 * runtime exceptions are passed to the state's handler.
 */
public abstract class ManagerTask implements Runnable {

    public final ConnectingState manager;

    public ManagerTask(final ConnectingState manager, final DeviceUtils deviceUtils) {
        this.manager = manager;
    }

    @WorkerThread
    @Override
    public final void run() {
        ConnectingState.getLock(manager).lock();
        try {
            // Thread.interrupted() also clears the flag. An interrupted worker skips the work, but
            // the lock is still released in finally.
            if (Thread.interrupted()) {
                return;
            }
            performWork();
        } catch (RuntimeException runtimeException) {
            // A runtime failure in performWork goes to the state's handler and does not propagate
            // out of run.
            ConnectingState.getHandler(manager)
                  .handleException(runtimeException);
        } finally {
            ConnectingState.getLock(manager).unlock();
        }
    }

    /**
     * Always called with the state's lock held.
     */
    @WorkerThread
    public abstract void performWork();
}
