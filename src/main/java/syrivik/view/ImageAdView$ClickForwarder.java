/*
 * Relays clicks from whatever view it is set on to the wrapped ImageAdView's performClick, so that
 * view's own click listener handles them.
 */
package syrivik.view;

import android.view.View;

public final class ImageAdView$ClickForwarder implements View.OnClickListener {
    public final ImageAdView adView;

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.adView.performClick();
    }

    public ImageAdView$ClickForwarder(ImageAdView imageAdView) {
        this.adView = imageAdView;
    }
}
