/*
 * Watches a TBLImageView or TBLTextView and asks it to check its own visibility at set moments on
 * the main thread. startTracking begins a 400 ms polling loop and registers a scroll listener.
 * Scroll events, throttled to one per 100 ms, schedule a single check 300 ms later. stopTracking
 * unregisters the listener and removes both pending runnables, and the tracking flag turns
 * repeated start or stop calls into no-ops.
 */
package com.cyratra.android.tblnative;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewVisibilityTracker {

    public View view;
    public boolean tracking = false;
    public boolean scrollPending = false;
    public long lastScrollTime = 0;
    public Handler handler;
    public ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            long now = System.currentTimeMillis();
            // Example: with lastScrollTime at 1000, a scroll at 1050 is ignored and one at 1150 is
            // accepted, which moves the pending check to 1450.
            if (lastScrollTime + 100 < now) {
                scrollPending = true;
                lastScrollTime = now;
                handler.removeCallbacks(scrollCheckRunnable);
                handler.postDelayed(scrollCheckRunnable, 300);    // Post a check run in 300ms
            }
        }
    };
    public Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkViewVisibility(view);
        }
    };

    public long lastRequestTime;
    public Runnable visibilityCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Polling re-posts itself every 400 ms only until a scroll has been seen or 5000 ms
            // have passed since scheduleVisibilityCheck. Scheduled at T, checks run near T+400,
            // T+800 and so on, until the first run after T+5000, which does not re-post.
            boolean doRequestFromUser = lastRequestTime + 5000 > System.currentTimeMillis();
            if (!scrollPending && !doRequestFromUser && handler != null) {
                handler.postDelayed(visibilityCheckRunnable, 400);
            }
            checkViewVisibility(view);
        }
    };


    public ViewVisibilityTracker(View view, final String viewType) {
        this.view = view;
        // Bound to the main looper, so every check and scroll reaction runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    // Asks the tracked view to check its own visibility, depending on its type
    public final void checkViewVisibility(View view) {
        if (this.view != null) {
            // The argument's type picks the branch, and checkVisibility is then called on the
            // tracked view.
            if (view instanceof TBLImageView) {
                ((TBLImageView) this.view).checkVisibility();
            } else if (view instanceof TBLTextView) {
                ((TBLTextView) this.view).checkVisibility();
            }
        }
    }

    public final void scheduleVisibilityCheck() {
        lastRequestTime = System.currentTimeMillis();
        handler.postDelayed(visibilityCheckRunnable, 400);
    }

    public synchronized void startTracking() {
        if (!tracking) {
            tracking = true;
            scheduleVisibilityCheck();
            addScrollListener();
        }
    }

    public final void stopScrollListening() {
        view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        handler.removeCallbacks(scrollCheckRunnable);
    }

    public synchronized void stopTracking() {
        if (tracking) {
            tracking = false;
            stopScrollListening();
            cancelVisibilityCheck();
        }
    }

    public final void cancelVisibilityCheck() {
        handler.removeCallbacks(visibilityCheckRunnable);
    }

    public final void addScrollListener() {
        view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }
}
