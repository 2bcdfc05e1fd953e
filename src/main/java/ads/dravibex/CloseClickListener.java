/*
 * Handles the close button by reporting (300, "0") and finishing the host activity, which must be
 * an InterstitialActivity for the cast to succeed.
 */
package ads.dravibex;

import android.view.View;

import ads2.InterstitialActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final AdPlayerView playerView;

    public CloseClickListener(AdPlayerView adPlayerView) {
        this.playerView = adPlayerView;
    }

    public final void onClick(View v) {
        AdPlayerView.getStatusListener(this.playerView).onStatus(300, "0");
        ((InterstitialActivity) AdPlayerView.getActivity(this.playerView)).finish();
    }
}
