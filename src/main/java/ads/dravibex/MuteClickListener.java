/*
 * Toggles muted on each tap of the sound button, clearing vibrateMode first so the icon then shows
 * only sound on or sound off.
 */
package ads.dravibex;

import android.view.View;

public final class MuteClickListener implements View.OnClickListener {
    public final AdPlayerView playerView;

    public MuteClickListener(AdPlayerView adPlayerView) {
        this.playerView = adPlayerView;
    }

    public final void onClick(View v) {
        AdPlayerView.clearVibrateMode(this.playerView);
        AdPlayerView.setMuted(this.playerView, !AdPlayerView.isMuted(this.playerView));
        AdPlayerView.refreshSoundIcon(this.playerView);
    }
}
