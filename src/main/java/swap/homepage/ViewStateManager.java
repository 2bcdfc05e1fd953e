/*
 * Saves and restores the clickable and visibility state of views inside a swapped item's view
 * tree. handleSavingViewsState captures, once per root view hash code, the state of each
 * descendant that v_2.shouldHandleUnswappableView selects; hideUnswappableViews then hides
 * selected views while keeping groups that hold shown views; revertViewsState writes the saved
 * values back. Saving must come before hiding, or the captured state would be the hidden one.
 * Subtrees chosen by shouldSkipView are left alone by both tree walks.
 */
package swap.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AnalyticsManager;
import com.cyratra.android.p_2;
import com.cyratra.android.utils.i_2;
import com.cyratra.android.utils.v_2;
import com.cyratra.android.w_2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ViewStateManager {
    public static final String LOG_TAG = "k";
    /**
     * Maps a root view's hash code to its saved state; the inner keys are weak references, so a
     * saved view can still be garbage collected.
     */
    public final ConcurrentHashMap<Integer, HashMap<WeakReference<View>, JSONObject>> viewStates = new ConcurrentHashMap<>();

    private static final String CLICKABLE_FIELD = "clickable";
    private static final String VISIBILITY_FIELD = "visibility";


    /**
     * Captures the two properties revertViewsState restores; if a put fails, the object stays
     * partial and revert falls back to its defaults.
     */
    public static JSONObject createViewProperties(View view){

        JSONObject viewProperties = new JSONObject();
        try {
            viewProperties.put(CLICKABLE_FIELD, view.isClickable());
            viewProperties.put(VISIBILITY_FIELD, view.getVisibility());
        } catch (Exception e){
            i_2.d(LOG_TAG, e.getMessage());
        }
        return viewProperties;
    }

    /**
     * Only children that are w_2 instances are skipped, and only while p_2.isDebugModeOn() or
     * analyticsManager.shouldAddOverlayToSwappedItems() returns true; a skipped view's subtree is
     * not visited.
     */
    public final boolean shouldSkipView(View currentView, AnalyticsManager analyticsManager){
        return (p_2.isDebugModeOn() || analyticsManager.shouldAddOverlayToSwappedItems()) && currentView instanceof w_2;
    }


    /**
     * currentView must be a ViewGroup. Children are walked depth first, and a selected group is
     * recorded along with its selected descendants.
     */
    public final void saveUnswappableViews(View currentView, HashMap<WeakReference<View>, JSONObject> originalProperties, TextView titleTextView, TextView descriptionTextView, ImageView imageView, AnalyticsManager analyticsManager) {
        ViewGroup viewGroup = (ViewGroup) currentView;
        int childCount = viewGroup.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View nextView = viewGroup.getChildAt(childIndex);
            if (shouldSkipView(nextView, analyticsManager)){
                continue;
            }
            if (nextView instanceof ViewGroup) {
                saveUnswappableViews(nextView, originalProperties, titleTextView, descriptionTextView, imageView, analyticsManager);
            }

            if (v_2.shouldHandleUnswappableView(nextView, titleTextView, descriptionTextView, imageView)) {
                originalProperties.put(new WeakReference<>(nextView), createViewProperties(nextView));
            }
        }

    }

    public void handleSavingViewsState(View originalView, TextView titleTextView, TextView descriptionTextView, ImageView imageView, AnalyticsManager analyticsManager) {
        int originalViewHashCode = originalView.hashCode();
        // An existing entry for the hash code returns early, so the first capture is kept;
        // revertViewsState does not remove entries, so capturing again needs clear().
        if (viewStates.containsKey(originalViewHashCode)){
            return;
        }

        HashMap<WeakReference<View>, JSONObject> originalProperties = new HashMap<>();
        saveUnswappableViews(originalView, originalProperties, titleTextView, descriptionTextView, imageView, analyticsManager);
        viewStates.put(originalViewHashCode, originalProperties);
    }

    /**
     * currentView must be a ViewGroup. Returns true when the subtree holds a non-group view the
     * predicate does not select; a selected group is hidden only when no such view lies below it,
     * so containers of shown views stay visible while their selected siblings are hidden.
     */
    public boolean hideUnswappableViews(View currentView, TextView titleTextView, TextView descriptionTextView, ImageView imageView, AnalyticsManager analyticsManager) {
        boolean isContainAnchorTextView = false;
        ViewGroup viewGroup = (ViewGroup) currentView;
        int childCount = viewGroup.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View nextView = viewGroup.getChildAt(childIndex);

            if (shouldSkipView(nextView, analyticsManager)){
                continue;
            }

            if (nextView instanceof ViewGroup) {
                boolean childContainsAnchorTextView = hideUnswappableViews(nextView, titleTextView, descriptionTextView, imageView, analyticsManager);
                isContainAnchorTextView |= childContainsAnchorTextView;
                if (!childContainsAnchorTextView && v_2.shouldHandleUnswappableView(nextView, titleTextView, descriptionTextView, imageView)) {
                    v_2.makeViewInvisibleAndNotClickable(nextView);
                }
            } else if (v_2.shouldHandleUnswappableView(nextView, titleTextView, descriptionTextView, imageView)) {
                v_2.makeViewInvisibleAndNotClickable(nextView);
            } else {
                isContainAnchorTextView = true;
            }
        }
        return isContainAnchorTextView;
    }

    public void revertViewsState(View originalView){
        int originalViewHashCode = originalView.hashCode();
        if (!viewStates.containsKey(originalViewHashCode)){
            return;
        }

        HashMap<WeakReference<View>, JSONObject> originalProperties = viewStates.get(originalViewHashCode);
        if (originalProperties == null) {
            return;
        }
        for (Map.Entry<WeakReference<View>, JSONObject> viewPropertyEntry: originalProperties.entrySet()) {
            WeakReference<View> nextViewRef = viewPropertyEntry.getKey();
            JSONObject viewProperties = viewPropertyEntry.getValue();

            // Missing values fall back to not clickable and visible.
            boolean isClickable = viewProperties.optBoolean(CLICKABLE_FIELD, false);
            int visibility = viewProperties.optInt(VISIBILITY_FIELD, View.VISIBLE);

            View nextView = nextViewRef.get();
            // Views already garbage collected are skipped.
            if (nextView == null){
              continue;
            }
            nextView.setClickable(isClickable);
            nextView.setVisibility(visibility);
        }

    }

    /**
     * Drops all saved state without restoring any view.
     */
    public void clear() {
        viewStates.clear();
    }

}
