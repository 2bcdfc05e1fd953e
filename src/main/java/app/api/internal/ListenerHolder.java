/*
 * Holds a listener, plus a key built from it, and posts each notifier as a message to a
 * NotifyHandler bound to the given looper. clear drops both references, so later deliveries go to
 * onNotifyListenerFailed instead of a listener. Both fields are volatile, so a clear on one thread
 * is visible to the thread doing delivery.
 */
package app.api.internal;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import app.common.internal.Preconditions;

/**
 * Utility class to simplify storing a listener. This makes it easier to manage cleanup.
 */
public final class ListenerHolder<L> {

    public interface ListenerNotifier<L> {
        void notifyListener(@RecentlyNonNull L listener);
        void onNotifyListenerFailed();
    }

    public final NotifyHandler handler;

    @Nullable
    public volatile L listener;
    @Nullable
    public volatile ListenerKey<L> listenerKey;

    public ListenerHolder(@NonNull final Looper looper, @NonNull L listener, @NonNull String key) {
        handler = new NotifyHandler(this, looper);
        this.listener = Preconditions.checkNotNull(listener, "Listener must not be null");
        listenerKey = new ListenerKey<>(listener, Preconditions.checkNotEmpty(key));
    }

    public void notifyListener(@RecentlyNonNull final ListenerNotifier<? super L> notifier) {
        Preconditions.checkNotNull(notifier, "Notifier must not be null");
        // The notifier travels as the message object, and delivery happens later on the handler's
        // looper, not on the calling thread.
        final Message message = handler.obtainMessage(1, notifier);
        handler.sendMessage(message);
    }
    public void notifyListenerInternal(final ListenerNotifier<? super L> notifier) {
        // The listener is read once into a local, so a concurrent clear cannot null it between the
        // check and the call.
        final L l = listener;
        if (l == null) {
            notifier.onNotifyListenerFailed();
            return;
        }
        try {
            notifier.notifyListener(l);
        } catch (RuntimeException runtimeException) {
            notifier.onNotifyListenerFailed();
            throw runtimeException;
        }
    }

    /**
     * Clears the internal reference to the listener.
     */
    public void clear() {
        listener = null;
        listenerKey = null;
    }

    @RecentlyNullable
    public ListenerKey<L> getListenerKey() {
        return listenerKey;
    }

    public boolean hasListener() {
        return listener != null;
    }

    /**
     * Key class identifying listeners
     */
    public static final class ListenerKey<L> {

        public final L listener;
        public final String key;

        /**
         * A key identifying a listener.
         */
        public ListenerKey(final L listener, final String key) {
            this.listener = listener;
            this.key = key;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof ListenerKey)) return false;

            ListenerKey<L> that = (ListenerKey<L>) o;
            // Listeners are compared by identity, not equals, and hashCode matches this with
            // identityHashCode. Two keys are equal only when they hold the same listener object
            // and equal key strings.
            return listener == that.listener && key.equals(that.key);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + key.hashCode();
        }
    }
}
