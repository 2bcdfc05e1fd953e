/*
 * Turns a RecyclerView's scrolls and taps into ViewportListener callbacks. The constructor
 * registers a view-tree scroll listener and an item touch listener on the view. On every scroll
 * change, each laid-out item from the first to the last visible position that passes
 * isVisibleEnough is reported through onVisible. A short, nearly still touch is reported through
 * onItemClick. Anything the listeners cannot resolve goes to onError through notifyError. clear()
 * unregisters both listeners first, because that needs the view from the weak reference, and only
 * then drops the reference and the listener.
 */
package swap.homepage;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratra.android.utils.i_2;

import java.lang.ref.WeakReference;

public class ScrollVisibilityTracker  extends VisibilityChecker implements Clearable {
    public static final String logTag = "g";

    public WeakReference<RecyclerView> recyclerViewRef;

    @Nullable
    public ViewportListener listener;

    public final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {

        // Down-event time and position are kept across calls so that the matching up event can be
        // measured against them.
        private long downTime;
        private float downX;
        private float downY;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                downX = e.getX();
                downY = e.getY();
            }

            // A tap means the up event comes within 1000 ms of the down event and the finger moved
            // less than 15 dp; longer or moving gestures are ignored here.
            if (e.getAction() == MotionEvent.ACTION_UP &&
                    (System.currentTimeMillis() - downTime < 1000 &&
                            distanceBetween(downX, downY, e.getX(), e.getY()) < 15)) {
                View touchedView = recyclerViewRef.get().findChildViewUnder(e.getX(), e.getY());
                if (touchedView != null) {
                    RecyclerView.ViewHolder holder = recyclerViewRef.get().getChildViewHolder(touchedView);
                    if (listener != null) {
                        // The listener's answer becomes the intercept result for this up event, so
                        // the listener decides whether the RecyclerView takes the event from its
                        // children.
                        return listener.onItemClick(touchedView, holder.getAdapterPosition());
                    } else {
                        notifyError("Something happened - mOnActionListener is null");
                    }
                } else {
                    notifyError("Something happened - onItemTouch doesn't find touched view");
                }
            }
            // Every other event passes through without being intercepted.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };
    public final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            // The reference is null only after clear().
            if (recyclerViewRef == null) {
                notifyError("Something happened - onScroll doesn't find recyclerView");
                return;
            }
            LinearLayoutManager linearLayout = (LinearLayoutManager) recyclerViewRef.get().getLayoutManager();
            if (linearLayout != null) {
                int firstPos = linearLayout.findFirstVisibleItemPosition();
                int lastPos = linearLayout.findLastVisibleItemPosition();

                // Runs on every scroll change, so an item that stays on screen is reported again
                // on each event; this code does not remove repeats.
                for (int i = firstPos; i <= lastPos; i++) {
                    RecyclerView.ViewHolder holder = recyclerViewRef.get().findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        View itemView = holder.itemView;
                        // An item counts only when isVisibleEnough accepts it; partly shown items
                        // below that threshold are skipped silently.
                        if (listener != null && isVisibleEnough(itemView)) {
                            listener.onVisible(itemView, i);
                        }
                    } else {
                        // A visible position without a bound view holder is reported as an error
                        // rather than skipped.
                        notifyError("Something happened - onScroll doesn't find view holder position");
                    }
                }
            } else {
                notifyError("Something happened - onScroll doesn't find layoutManager");
            }
        }
    };

    public ScrollVisibilityTracker(RecyclerView recyclerView, @NonNull ViewportListener actionListener) {
        this.listener = actionListener;
        this.recyclerViewRef = new WeakReference<>(recyclerView);
        registerListeners(recyclerView);
    }

    /**
     * Clears all observers and references of this object
     */
    @Override
    public void clear() {
        // Listeners are removed before recyclerViewRef is set to null, because unregisterListeners
        // needs the view to reach them.
        unregisterListeners();
        recyclerViewRef = null;
        listener = null;
    }

    public final void registerListeners(RecyclerView recyclerView) {
        recyclerView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        recyclerView.addOnItemTouchListener(touchListener);
    }

    public final float distanceBetween(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        // The pixel distance is converted to dp so the 15 threshold means the same physical
        // distance on every screen. For example, a move of 30 by 40 px is 50 px, which is 25 dp at
        // density 2.0, too far for a tap.
        float px = (float) Math.sqrt(dx * dx + dy * dy);
        return toDp(px);
    }

    public final void notifyError(String errorMessage) {
        if (listener != null) {
            listener.onError(errorMessage);
        } else {
            i_2.d(logTag, "ActionListener is null, unable to notify onError");
        }
    }

    public final void unregisterListeners() {
        if (null != recyclerViewRef) {
            i_2.d(logTag, "removeAllObservables from recyclerView " + recyclerViewRef.hashCode());
            RecyclerView recyclerView = recyclerViewRef.get();
            if (null != recyclerView) {
                recyclerView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                recyclerView.removeOnItemTouchListener(touchListener);
            }
        }
    }

    public final float toDp(float px) {
        // Uses system resources, so the density is the device display's, not a density overridden
        // in the app's configuration.
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / metrics.density;
    }
}
