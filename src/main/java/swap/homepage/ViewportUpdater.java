package swap.homepage;

import java.util.ArrayList;

public interface ViewportUpdater {
    /**
     * Clears all observers and references of this object
     */
    void clear();

    /**
     * Notifies the underline views that their items updated, if any of them are currently on the screen
     */
    void refreshUIInViewport();

    /**
     * Receives adapter positions of items waiting for a swap. An empty list leaves nothing to
     * update.
     */
    void updateWaitingItemsForSwap(ArrayList<Integer> waitingVisiblePositions);
}
