/*
 * Attaches the owner's engine view to the ContentView. If the engine player is ready, it rebuilds
 * the content layout, menu overlay and touch view from scratch and then signals LOADING_REQUEST. A
 * missing player or an exception signals FORCE_CLOSE_CONTENTS_ERROR, and a player that is not
 * ready signals FORCE_CLOSE_NO_ENGINE. Each outcome after the view is attached is therefore
 * reported through notifyEvent, and the ContentView reacts to it in onTrigger.
 */
package syrivik.view;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ads.dravibex.DravibexView;
import ads.dravibex.PlayerNotifyHandler;
import app.dravibex.MenuOverlayView;
import app.dravibex.PlayerEvent;

public final class EngineSetupRunnable implements Runnable {
    public final ContentView owner;

    public EngineSetupRunnable(ContentView contentView) {
        this.owner = contentView;
    }

    @Override
    public final void run() {
        if (ContentView.getContentView(owner) != null) {
            FrameLayout.LayoutParams parentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is added before the player check, so it stays attached even when setup
            // fails.
            owner.addView(ContentView.getContentView(owner), parentLp);

            DravibexView cv = ContentView.getContentView(owner);

            // The handler wraps the engine view and is handed to the new touch view, which uses it
            // to notify player events.
            PlayerNotifyHandler playerNotifyHandler = new PlayerNotifyHandler(cv);
            if (cv.player == null) {
                cv.notifyEvent(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
                return;
            }
            cv.title = cv.player.getEnginePath();

            try {
                // Old contents and layout are released and removed first, so a repeated run
                // replaces them instead of stacking a second set.
                if (cv.player.ready()) {
                    if (cv.contentsView != null) {
                        cv.contentsView.release();
                        cv.contentsView = null;
                    }
                    if (cv.contentsLayout != null) {
                        cv.removeView(cv.contentsLayout);
                        cv.contentsLayout.removeAllViews();
                        cv.contentsLayout = null;
                    }

                    RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    cv.contentsLayout = new RelativeLayout(cv.context);
                    cv.contentsLayout.setLayoutParams(contentLp);

                    cv.controls = new MenuOverlayView(cv.context, cv);
                    cv.controls.setZOrderOnTop(cv.contentsViewTop);
                    cv.controls.setLayoutParams(contentLp);

                    // These 1x1 params replace the match-parent params set just above, so only the
                    // 1x1 size takes effect for the overlay.
                    RelativeLayout.LayoutParams overlayLp = new RelativeLayout.LayoutParams(1, 1);
                    cv.controls.setLayoutParams(overlayLp);

                    cv.contentsView = new app.dravibex.TouchAdView(cv.context, playerNotifyHandler, cv.title);
                    cv.contentsView.setFocusable(true);
                    cv.contentsView.setFocusableInTouchMode(true);
                    cv.contentsView.setZOrderOnTop(cv.contentsViewTop);

                    // The touch view also starts at 1x1 pixels.
                    RelativeLayout.LayoutParams flp2 = new RelativeLayout.LayoutParams(1, 1);
                    cv.contentsView.setLayoutParams(flp2);

                    cv.notifyEvent(PlayerEvent.LOADING_REQUEST);
                    cv.layoutScheduled = false;
                } else {
                    cv.notifyEvent(PlayerEvent.FORCE_CLOSE_NO_ENGINE);
                }
            }
            catch (Exception e) {
                cv.notifyEvent(PlayerEvent.FORCE_CLOSE_CONTENTS_ERROR);
                app.log.Logger.getInstance().error(cv.getClass(), e);
            }
        }
    }
}
