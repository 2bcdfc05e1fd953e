package com.cyratra.android.homepage;

import android.text.TextUtils;

import com.cyratra.android.tblnative.TBLPlacement;
import com.cyratra.android.tblnative.TBLRecommendationItem;
import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.utils.Logger;

import swap.homepage.SwapPositionUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs on the callback's handler thread. It updates the cache for the callback's unit and then
 * notifies listeners.
 */
public class PlacementUpdateTask implements Runnable {

    public final RecommendationCallback callback;
    public final TBLRecommendationsResponse response;

    public PlacementUpdateTask(RecommendationCallback recommendationCallback, TBLRecommendationsResponse response) {
        callback = recommendationCallback;
        this.response = response;
    }
    @Override
    public void run() {
        // Each placement entry is processed with the callback's unit name. That name is used for
        // the config lookup, the cache keys and the notifications.
        for (Map.Entry<String, TBLPlacement> entry : response.getPlacementsMap().entrySet()) {
            // Get the unit by placement name from stored units.
            JSONObject unit = callback.dataProvider.config.getPlacement(callback.unitName);
            // A missing unit config or placement ends the whole task, and any remaining placements
            // are skipped.
            if (unit == null) {
                Logger.d(HomePageDataProvider.getTag(), "No unit in the response to get recommendation from.");
                return;
            }
            TBLPlacement tblPlacement = response.getPlacementsMap().get(entry.getKey());
            if(tblPlacement == null){
                Logger.d(HomePageDataProvider.getTag(), "No tblPlacement in the response to get recommendation from.");
                return;
            }
            // Update home page config
            if (!TextUtils.isEmpty(tblPlacement.getHomePage()))
                callback.dataProvider.config.updateHomeConfig(tblPlacement.getHomePage());
            // Check for new items received in unit
            List<TBLRecommendationItem> respItems = tblPlacement.getItems();
            // The blacklist is looked up with the placement's home page value, which may be empty.
            JSONArray blackList = callback.dataProvider.config.getBlackListForPlacement(tblPlacement.getHomePage(), callback.unitName);
            List<Integer> validCustomPositionList = SwapPositionUtils.getValidRequestPositionList(unit, blackList);

            // Sort position in ascending order and match the new items with new position on cache
            // (if item is not shown on relevant position we'll try to display it on later position)
            callback.dataProvider.sortAndAttachRecommendations(validCustomPositionList, respItems, callback.unitName);

            //Need to mark all blacklist items as un swappable
            callback.dataProvider.markBlacklistedItems(blackList, callback.unitName);

            // Listeners get every item of the placement, including items left over after all
            // positions were filled.
            callback.dataProvider.notifyListenersNewData(callback.unitName, respItems, response.getSessionId());
        }
    }
}
