/*
 * Runs on the UI thread to add the player to rootLayout with the layout params picked for banner
 * or other content, reporting (100, "7") if adding throws.
 */
package ads.dravibex;

public final class AddPlayerViewRunnable implements Runnable {
    public final AdPlayerView playerView;

    public AddPlayerViewRunnable(AdPlayerView adPlayerView) {
        this.playerView = adPlayerView;
    }

    public final void run() {
        try {
            AdPlayerView.getRootLayout(this.playerView).addView(AdPlayerView.getPlayer(this.playerView), AdPlayerView.getPlayerLayoutParams(this.playerView));
        } catch (Exception e) {
            if (AdPlayerView.getStatusListener(this.playerView) != null) {
                AdPlayerView.getStatusListener(this.playerView).onStatus(100, "7");
            }
        }
    }
}
