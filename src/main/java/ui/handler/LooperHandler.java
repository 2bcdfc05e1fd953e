/*
 * Handler subclass whose constructors only forward to the default Looper or to a given one.
 */
package ui.handler;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {

    public LooperHandler() {
        super();
    }

    public LooperHandler(Looper looper) {
        super(looper);
    }

}
