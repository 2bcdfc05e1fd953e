/*
 * Counts one second per run on the main thread, skipping paused time, and sends the duration
 * report once the count equals maxTicks.
 */
package syrivik.view;

public final class TimerTickRunnable implements Runnable {
    public final ReportTimerTask timerTask;

    public TimerTickRunnable(ReportTimerTask reportTimerTask) {
        this.timerTask = reportTimerTask;
    }

    @Override
    public final void run() {
        if (!ContentView.isPaused(this.timerTask.owner)) {
            ContentView.nextTick(this.timerTask.owner);


            // Example: with maxTicks 3, the report goes out with count 3 on the third unpaused
            // tick, and later ticks pass 3 and send nothing.
            if (ContentView.getTick(this.timerTask.owner) == ContentView.getMaxTicks(this.timerTask.owner)) {
                ContentView.sendDurationReport(this.timerTask.owner, ContentView.getTick(this.timerTask.owner));
            }
        }
    }
}
