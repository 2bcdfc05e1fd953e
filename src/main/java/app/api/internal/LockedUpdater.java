package app.api.internal;

/**
 * Runs a state update on a {@link StatusManager} while holding its lock.
 */
public final class LockedUpdater implements Runnable {
    
    public final StatusManager owner;
    
    public LockedUpdater(final StatusManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // updateState runs with the StatusManager lock held. The finally block releases the lock
        // even if the update throws.
        StatusManager.getLock(owner).lock();
        try {
            StatusManager.updateState(owner);
        } finally { StatusManager.getLock(owner).unlock(); }
    }
}
