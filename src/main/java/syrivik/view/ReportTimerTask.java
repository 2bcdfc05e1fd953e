/*
 * Runs on the Timer's thread each second and passes the work to the main looper by posting a
 * TimerTickRunnable for the owner.
 */
package syrivik.view;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class ReportTimerTask extends TimerTask {
    public final ContentView owner;

    public ReportTimerTask(ContentView contentView) {
        super();
        this.owner = contentView;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(new TimerTickRunnable(this));
    }
}
