/*
 * Thin wrapper that forwards visibility animation commands to an AnimationHandler built from the
 * given options and listener. basic() ends any running animation before starting the basic one.
 * Every call is skipped once the public tracker field has been set to null.
 */
package app.tracking;

import androidx.annotation.NonNull;

import app.indicator.AnimationHandler;
import app.indicator.AnimatorProvider;
import app.tracking.data.IndicatorOptions;

public class VisibilityTracker {
    public AnimationHandler tracker;

    public VisibilityTracker(@NonNull IndicatorOptions options, @NonNull AnimatorProvider.AnimationListener listener) {
        tracker = new AnimationHandler(options, listener);
    }

    public void basic() {
        if (tracker != null) {
            tracker.end();
            tracker.basic();
        }
    }

    public void end() {
        if (tracker != null) {
            tracker.end();
        }
    }

    public void interactive(float progress) {
        if (tracker != null) {
            tracker.interactive(progress);
        }
    }
}
