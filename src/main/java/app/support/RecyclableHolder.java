package app.support;

import androidx.annotation.NonNull;

/**
 * Tracks whether an object has been recycled.<br>
 * Use {@link #newInstance()} to obtain an instance that enforces reuse checks.<br>
 */
public abstract class RecyclableHolder {

    public static @NonNull RecyclableHolder newInstance() {
        // Always returns a SimpleRecyclable, which starts out not recycled.
        return new SimpleRecyclable();
    }

    public abstract void throwIfRecycled();

    public abstract void setRecycled(boolean recycled);

    public static class SimpleRecyclable extends RecyclableHolder {
        /**
         * Volatile so a flag set on one thread is seen by throwIfRecycled on another.
         */
        public volatile boolean recycled;

        @Override
        public void throwIfRecycled() {
            if (this.recycled) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }
    }
}
