/*
 * Mutable, unsynchronized container for a single value that starts out null.
 */
package app.common.android;

public final class ValueHolder<T> {
    public T value;

    public ValueHolder() {
    }

    public final T getValue() {
        return this.value;
    }

    public final void setValue(T value) {
        this.value = value;
    }
}
