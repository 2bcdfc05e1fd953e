/*
 * Handles the replay button: tells the player to replay, sends the sound state taken from muted
 * again, and reports (100, "5").
 */
package ads.dravibex;

import android.view.View;

public final class ReplayClickListener implements View.OnClickListener {
    public final AdPlayerView playerView;

    public ReplayClickListener(AdPlayerView adPlayerView) {
        this.playerView = adPlayerView;
    }

    public final void onClick(View v) {
        AdPlayerView.getPlayer(this.playerView).notify("Replay", "");
        AdPlayerView.getPlayer(this.playerView).notify("sound", AdPlayerView.isMuted(this.playerView) ? "off" : "on");
        if (AdPlayerView.getStatusListener(this.playerView) != null) {
            AdPlayerView.getStatusListener(this.playerView).onStatus(100, "5");
        }
    }
}
