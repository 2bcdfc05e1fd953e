/*
 * Turns notices from the player into AdPlayerView state and StatusListener reports; a null id or
 * msg is treated as empty, and every call returns 0.
 */
package ads.dravibex;

import app.player.BrowserSettings;

public final class PlayerEventListener implements BrowserSettings {
    public final AdPlayerView playerView;

    public PlayerEventListener(AdPlayerView adPlayerView) {
        this.playerView = adPlayerView;
    }

    public final int onNotify(String id, String msg) {
        if (id == null) {
            id = "";
        }
        if (msg == null) {
            msg = "";
        }
        if (id.equals("play")) {
            // A tap counts as readiness, which stops the timeout report, and the current sound
            // state is sent again.
            if (msg.equals("tap")) {
                AdPlayerView.markPlayerReady(this.playerView);
                if (AdPlayerView.getPlayer(this.playerView) != null) {
                    AdPlayerView.getPlayer(this.playerView).notify("sound", AdPlayerView.isMuted(this.playerView) ? "off" : "on");
                }
            } else if (msg.equals("ready")) {
                AdPlayerView.markPlayerReady(this.playerView);
                if (AdPlayerView.getStatusListener(this.playerView) != null) {
                    AdPlayerView.getStatusListener(this.playerView).onStatus(100, "2");
                }
                AdPlayerView.getControlHandler(this.playerView).sendEmptyMessage(100);
            } else if (msg.equals("end") && AdPlayerView.getStatusListener(this.playerView) != null) {
                AdPlayerView.getStatusListener(this.playerView).onStatus(100, "4");
            }
        } else if (id.equals("actn")) {
            // Any "actn" message other than empty or "close" is passed on unchanged as the detail
            // of event 200.
            if (!(msg.equals("") || msg.equals("close") || AdPlayerView.getStatusListener(this.playerView) == null)) {
                AdPlayerView.getStatusListener(this.playerView).onStatus(200, msg);
            }
        } else if (id.equals("point")) {
            // point events are ignored
        }
        return 0;
    }
}
