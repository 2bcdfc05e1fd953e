/*
 * Posted on LOADING_COMPLETE; if AdConfigManager.canShow allows the owner, it makes the callback's
 * view visible and reports result 3, otherwise the owner fails over.
 */
package syrivik.view;

import android.view.View;

import ad.core.AdConfigManager;

public final class ShowContentRunnable implements Runnable {
    public final ContentView owner;

    public ShowContentRunnable(ContentView contentView) {
        this.owner = contentView;
    }

    @Override
    public final void run() {
        if (AdConfigManager.getInstance().canShow(owner, ContentView.callbackOf(owner))) {
            ContentView.callbackOf(owner).setVisibility(View.VISIBLE);
            ContentView.callbackOf(owner).reportAdResult(3);
        } else {
            ContentView.triggerFailed(owner);
        }
    }
}
