/*
 * Callbacks a RecyclerView tracker sends: visible items, taps, detach and errors.
 */
package swap.homepage;

import android.view.View;

public interface ViewportListener {

    void onVisible(View view, int position);

    boolean onItemClick(View view, int position);

    void onDetach();

    void onError(String errorMessage);
}
