/*
 * Handler subclass that only forwards its constructors; the no-argument one binds to the calling
 * thread's Looper.
 */
package internal;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler
        extends Handler {
    public LooperHandler() {
        super();
    }

    public LooperHandler(final Looper looper) {
        super(looper);
    }

    public LooperHandler(final Looper looper, final Callback callback) {
        super(looper, callback);
    }
}
