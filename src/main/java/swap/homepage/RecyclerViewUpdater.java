/*
 * Pushes change notifications to a RecyclerView's adapter for items that are on screen or waiting
 * to be swapped, and ties its own lifetime to the view. The constructor builds a
 * ScrollVisibilityTracker that feeds scroll visibility and taps to the same ViewportListener. It
 * keeps the view only through a weak reference and registers an attach-state listener: when the
 * view leaves its window, the listener gets onDetach and clear() tears everything down. Adapter
 * notifications are posted to a main-looper Handler, so they run on the main thread after the
 * calling method returns. The layout manager is cast to LinearLayoutManager, so the view must use
 * one.
 */
package swap.homepage;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratra.android.utils.i_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Helper class that responsible to:
 * update specific items in recyclerview adapter
 */
public class RecyclerViewUpdater implements ViewportUpdater {

    public static final String logTag = "f";
    /**
     * Owned by this updater: created in the constructor, then cleared and dropped in clear().
     */
    public ScrollVisibilityTracker scrollTracker;

    /**
     * Weak so that this updater does not keep the view alive; each use calls get() again because
     * the view may already have been collected.
     */
    public WeakReference<RecyclerView> recyclerViewRef;
    public Handler handler;
    public ViewportListener listener;

    /**
     * Detaching from the window is the signal that ends this updater's life.
     */
    public final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            i_2.d(logTag, "RecyclerView attached to window hashcode: " + v.hashCode());
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            i_2.d(logTag, "RecyclerView detached from window hashcode: " + v.hashCode());
            // onDetach must come before clear(), because clear() sets listener to null and the
            // callback would otherwise be lost.
            if (listener != null) {
                listener.onDetach();
            }
            // clear() also removes this listener from the view, so it fires at most once per
            // registration.
            clear();
        }
    };

    public RecyclerViewUpdater(@NonNull RecyclerView recyclerView, @NonNull ViewportListener actionListener) {
        scrollTracker = new ScrollVisibilityTracker(recyclerView, actionListener);
        recyclerViewRef = new WeakReference<>(recyclerView);
        this.listener = actionListener;
        // Bound to the main looper, so every posted adapter call runs on the UI thread whatever
        // thread asked for it.
        handler = new Handler(Looper.getMainLooper());
        recyclerView.addOnAttachStateChangeListener(detachListener);
    }

    /**
     * Clears all observers and references of this object
     */
    @Override
    public void clear() {
        listener = null;
        // The tracker unregisters its scroll and touch listeners while it still holds the view,
        // and only then is it dropped.
        if (null != scrollTracker) {
            scrollTracker.clear();
        }
        scrollTracker = null;
        if (null != recyclerViewRef) {
            RecyclerView recyclerView = recyclerViewRef.get();
            if (null != recyclerView) {
                // Without this removal the view would keep a reference to this updater through the
                // anonymous listener.
                recyclerView.removeOnAttachStateChangeListener(detachListener);
            }
        }
        handler = null;
        recyclerViewRef = null;
    }

    /**
     * Notifies the underline views that their items updated, if any of them are currently on the screen
     */
    @Override
    public void refreshUIInViewport() {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (null != recyclerView) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (null != linearLayoutManager) {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    final int firstVisibleItemPos = linearLayoutManager.findFirstVisibleItemPosition();
                    final int lastVisibleItemPos = linearLayoutManager.findLastVisibleItemPosition();
                    // The range is widened by one item before the first visible item and two after
                    // the last one, except at the list's start or end. For example, if items 3 to
                    // 6 are visible among 20, the start is 2, the end is 8, and 7 items (2 to 8)
                    // are notified.
                    final int notifyStartIndex = (firstVisibleItemPos > 0 ? firstVisibleItemPos - 1 : firstVisibleItemPos);
                    final int notifyEndIndex = (lastVisibleItemPos < adapter.getItemCount()-1 ? lastVisibleItemPos + 2 : lastVisibleItemPos);
                    // Only the computed indexes are captured; the adapter call itself waits for
                    // the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemRangeChanged(notifyStartIndex,notifyEndIndex - notifyStartIndex + 1);
                        }
                    });

                } else {
                    i_2.d(logTag, "Unable to invokeNotifyUpdateCellsOnTheViewPort, adapter is null");
                }
            } else {
                i_2.d(logTag, "Unable to invokeNotifyUpdateCellsOnTheViewPort, linearLayoutManager is null");
            }
        } else {
            i_2.d(logTag, "Unable to invokeNotifyUpdateCellsOnTheViewPort, recyclerView is null");
        }
    }

    /**
     * Notifies the adapter that the items at the given waiting positions changed.
     *
     * @param waitingVisiblePositions Positions of the items waiting to be swapped
     */
    @Override
    public void updateWaitingItemsForSwap(final ArrayList<Integer> waitingVisiblePositions) {
        // Sorting changes the caller's list in place; it is needed because the first and last
        // elements are taken as the ends of the range.
        Collections.sort(waitingVisiblePositions);
        if(null != recyclerViewRef && null != recyclerViewRef.get()) {
            // Null only when the list is empty, and that case never reaches a branch that uses it.
            final Integer position = waitingVisiblePositions.isEmpty() ? null : waitingVisiblePositions.get(0);
            final RecyclerView.Adapter adapter = recyclerViewRef.get().getAdapter();
            if (null != adapter) {
                if (waitingVisiblePositions.size() == 1) {
                    i_2.d(logTag, "updateWaitingItemsForSwap position = " + position);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                } else if(waitingVisiblePositions.size() > 1){
                    // One range covers everything from the smallest to the largest position, gaps
                    // included. For example, [7, 4, 5] sorts to [4, 5, 7] and notifies 4 items, 4
                    // to 7, so 6 is refreshed too.
                    final int last = waitingVisiblePositions.get(waitingVisiblePositions.size() -1);
                    i_2.d(logTag, "updateWaitingItemsForSwap positions from " + position + " to " + last);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemRangeChanged(position,last - position + 1);
                        }
                    });
                }else{
                    i_2.d(logTag, "updateWaitingItemsForSwap, nothing to update");
                }
            } else {
                i_2.d(logTag, "Unable to updateWaitingItemsForSwap, adapter is null");
            }
        }
    }
}
