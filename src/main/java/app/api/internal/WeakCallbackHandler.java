package app.api.internal;

import androidx.annotation.BinderThread;

import java.lang.ref.WeakReference;

import app.signin.internal.Event;
import app.signin.internal.EventCallback;

/**
 * Receives events on a binder thread and hands them to the weakly referenced
 * {@link ConnectingState}, if it is still alive.
 */
public final class WeakCallbackHandler extends EventCallback {

    /**
     * The reference is weak so a pending binder callback does not keep the state alive.
     */
    public final WeakReference<ConnectingState> managerRef;

    public WeakCallbackHandler(final ConnectingState manager) {
        managerRef = new WeakReference<>(manager);
    }

    @BinderThread
    @Override
    public final void onEvent(Event event) {
        final ConnectingState manager = managerRef.get();
        // Events that arrive after the state has been collected are dropped.
        if (manager == null) return;
        // Moves the event from the binder thread onto the state's handler thread.
        ConnectingState.getHandler(manager).post(new ManagerEventTask(this, manager, manager, event));
    }
}
