/*
 * Runs on the Timer thread 4000 ms after message 0 and reports (100, "7") when no "tap" or "ready"
 * notice has set playerReady and a listener still exists.
 */
package ads.dravibex;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {
    public final AdPlayerView playerView;

    public TimeoutTask(AdPlayerView adPlayerView) {
        this.playerView = adPlayerView;
    }

    public final void run() {
        if (AdPlayerView.getStatusListener(this.playerView) != null && !AdPlayerView.isPlayerReady(this.playerView) && AdPlayerView.getStatusListener(this.playerView) != null) {
            AdPlayerView.getStatusListener(this.playerView).onStatus(100, "7");
        }
    }
}
