/*
 * Caches home-page items per unit and slot, and fills them with fetched recommendations. The cache
 * is allocated only after the config manager reports ready and the home page is enabled; until
 * then `active` stays false and lookups return null. `getHomePageItem` hands out a cached item, or
 * an empty placeholder that it caches before starting a fetch. `RecommendationCallback` then runs
 * `PlacementUpdateTask`, which calls `sortAndAttachRecommendations`, `markBlacklistedItems` and
 * `notifyListenersNewData` in that order. Items live in an `LruCache` keyed as unit name,
 * underscore, relative position, so older items can be evicted.
 */
package com.cyratra.android.homepage;

import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import swap.HomePageConfigListener;
import swap.homepage.HomePageManager;
import swap.homepage.SwapPositionUtils;

import com.cyratra.android.Taboola;
import com.cyratra.android.tblnative.TBLRecommendationItem;
import com.cyratra.android.utils.Logger;

import cache.CacheUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class HomePageDataProvider {
    public static final String TAG = "d";

    /**
     * WeakReference does not override equals, so adding the same listener twice stores two
     * entries, and that listener is then notified twice.
     */
    public final HashSet<WeakReference<DataProviderListener>> listeners = new HashSet<>(); //All publishers listeners used to notify when new data is arrived.
    public boolean active = false; //Set once the cache is allocated.

    public final HomePageManager config;

    /**
     * Set to true by shouldSendAvailable and never reset; it is passed to every later fetchContent
     * call.
     */
    public boolean sendAvailable;

    @Nullable
    public LruCache<String, HomePageItem> cache;

    public HomePageDataProvider(HomePageManager config) {
        this.config = config;

        // The listener removes itself on ready or error, so the cache is allocated at most once
        // per subscription. After onError the cache stays null and active stays false.
        config.subscribeOnHomePageConfigListener(new HomePageConfigListener() {
            @Override
            public void onReady() {
                Logger.d(getTag(), "Config manager is ready, we can retrieve config from cache.");
                config.unsubscribeOnHomePageConfigListener(this);
                if (isHomePageEnabled()) {
                    // The cache capacity comes from CacheUtils.getOptimalCacheSize with the factor
                    // 0.05.
                    cache = new LruCache<>(CacheUtils.getOptimalCacheSize(0.05F));
                    active = true;
                } else {
                    Logger.d(getTag(), "HomePage isn't allowed to work, no cache allocation is performed");
                }
            }

            @Override
            public void onError(String errorReason) {
                config.unsubscribeOnHomePageConfigListener(this);
            }

            @Override
            public void onHomePageFeatureStatusUpdated(int previousValue) {

            }
        });
    }
    /**
     * Empties the cache and drops every listener, but leaves active true and keeps the allocated
     * cache, so later lookups still work.
     */
    public void clear() {
        if (cache != null) {
            cache.evictAll();
        }
        listeners.clear();
    }

    public void clearHomePageItemsForUnitFromCache(String unitName, ArrayList<HomePageItem> allRelevantItems) {
        for (HomePageItem item : allRelevantItems) {
            // Keys are rebuilt from each item's own relative position, so only items at those
            // exact slots of this unit are removed.
            String key = buildItemKey(unitName, item.getRelativePosition());
            if (cache != null) {
                cache.remove(key);
            } else {
                Logger.d(TAG, "Unable to remove HomePageItems cache is null");
            }
        }
    }
    public void downloadDataForUnit(TBLHomePageUnit unit) {
        String unitName = unit.getUnitName();
        unit.fetchContent(sendAvailable, new RecommendationCallback(this, unit, unitName));
    }

    public ArrayList<HomePageItem> getAllHomePageItemsForPageUnit(TBLHomePageUnit unit) {
        ArrayList<HomePageItem> result = new ArrayList<>();
        if (cache != null) {
            for (Map.Entry<String, HomePageItem> item : cache.snapshot().entrySet()) {
                // The second test rejects keys with another underscore after the prefix. For
                // example, for unit "a" the key "a_3" matches, but "a_b_3" (unit "a_b") does not,
                // because indexOf finds '_' at index 3.
                if (item.getKey().startsWith(unit.getUnitName() + "_")
                        && item.getKey().indexOf('_', unit.getUnitName().length() + 1) == -1) {
                    result.add(item.getValue());
                }
            }
        } else {
            Logger.d(TAG, "Unable to retrieve HomePageItems cache is null");
        }
        return result;
    }

    @Nullable
    public HomePageItem getHomePageItem(Integer relativePosition, @NonNull TBLHomePageUnit unit) {
        if (!active) {
            Logger.d(TAG, "Unable to retrieve homePageItem, DataProvider isn't active yet");
            return null;
        }
        String unitName = unit.getUnitName();
        String key = buildItemKey(unitName, relativePosition);
        // active is only set right after the cache is created, so the cache is non-null here.
        HomePageItem result = cache.get(key);

        //If item was found inside the cache, return it.
        if (result != null) {
            Logger.d(TAG, "Return tblHomePageItem from cache, unitName = " + unitName);
            return result;
        }
        //tblHomePageItem not found on cache, create empty tblHomePageItem and return it.
        Logger.d(TAG, "tblHomePageItem not found on db nor cache, so return empty tblHomePageItem and try to fetch from network" + ", unitName = " + unitName);
        // The placeholder is stored in the cache, so a later call for the same slot returns it
        // without starting another fetch while the first is pending.
        result = createHomePageItem(key, unitName, relativePosition);

        if (unit.getTBLNativeUnit() == null) {
            Logger.d(TAG, "No TBLNativeUnit to fetch exist on tblHomePageUnit");
        } else {
            Logger.d(TAG, "fetch recommendation for unitName " + unitName + " Thread " + Thread.currentThread().getName());
            downloadDataForUnit(unit);
        }
        return result;
    }

    public final void markBlacklistedItems(@Nullable JSONArray blackList, String unitName) {
        if (blackList == null) {
            Logger.d(TAG, "placementBlackList is null, can't updateBlackListedHomePageItems");
            return;
        }
        if (cache == null) {
            Logger.d(TAG, "Cache is not allocated, can't updateBlackListedHomePageItems");
            return;
        }
        for (int i = 0; i < blackList.length(); i++) {
            try {
                // getInt can throw for a non-numeric entry; the catch logs it and moves on to the
                // next index.
                String key = buildItemKey(unitName, blackList.getInt(i));
                HomePageItem item = cache.get(key);
                if (item != null) {
                    // Setting swapStatus to 0 makes HomePageItem.handleClick return false for this
                    // slot, and notifyVisible skips it.
                    item.setItemToUnSwappable();
                }
            } catch (Throwable e) {
                Logger.e(TAG, "unable to get blacklisted position", e);
            }
        }
    }

    public final void attachRecommendationsToCache(List<Integer> sortedPositionList,
                                              List<TBLRecommendationItem> responseItems,
                                              String unitName) {
        if (cache == null) {
            Logger.d(TAG, "Cache is not allocated, can't attach recommendation to tblHomePageUnit");
            return;
        }
        int responseRecommPosition = 0;
        // Positions are paired in order with response items. For example, positions [2, 5, 9] with
        // two items give item 0 to slot 2 and item 1 to slot 5. Slot 9 gets no item and is marked
        // unswappable if it already exists.
        for (int i = 0; i < sortedPositionList.size(); i++) {
            Integer relativePosition = sortedPositionList.get(i);
            String key = buildItemKey(unitName, relativePosition);
            HomePageItem result = cache.get(key);

            if (responseRecommPosition >= responseItems.size()) {
                //If there is no more responseItems to attach to cache we want to mark all currently existed
                //items as unSwappable since we cannot promise any more TBLNativeItems to attach.
                if (result != null) {
                    result.setItemToUnSwappable();
                }
                continue;
            }
            TBLRecommendationItem recommItem = responseItems.get(responseRecommPosition);

            //If item doesn't exist inside cache, then it's first time we get request to for item at specified key.
            if (result == null) {
                // Creating the item here lets a slot that no view has asked for yet still receive
                // its recommendation, ready for a later getHomePageItem.
                result = createHomePageItem(key, unitName, relativePosition);
            }

            //Set new recommendation item.
            result.setTBLRecommendationItem(recommItem);
            // notifyItemAvailable fires only once per item because of its availableNotified flag,
            // even when a newer recommendation replaces the old one.
            result.notifyItemAvailable();

            //Increase response recommendation position, so we take next item on next iteration.
            responseRecommPosition++;
        }
    }

    public final void notifyListenersNewData(String unitName, List<TBLRecommendationItem> responseItems, String sessionId) {
        if (!listeners.isEmpty()) {
            listeners.forEach((@NonNull final WeakReference<DataProviderListener> listener) -> {
                // References whose listeners were collected stay in the set and are only logged;
                // they are removed only through removeOnGlobalDataProviderListener.
                if (listener.get() != null) {
                    listener.get().onNewDataArrived(unitName, responseItems, sessionId);
                } else {
                    Logger.d(TAG, "Unable to call onNewDataArrived, onGlobalDataProviderListener is null");
                }
            });
        }
    }

    public void notifyFailedToRetrieveNewData(String unitName) {
        if (!listeners.isEmpty()) {
            listeners.forEach((@NonNull final WeakReference<DataProviderListener> listener) -> {
                if (listener.get() != null) {
                    listener.get().onFailedToRetrieveNewData(unitName);
                } else {
                    Logger.d(TAG, "Unable to call onFailedToRetrieveNewData, onGlobalDataProviderListener is null");
                }
            });
        }
    }

    public int getMaxFetchingRetryAttempts() {
        return config.getMaxFetchingRetryAttempts();
    }

    public final boolean isHomePageEnabled() {

        int homePagePreConfig = config.getHomePageStatus();
        boolean isKillSwitchEnabled = Taboola.getTaboolaImpl().isKillSwitchEnabled(null);
        // Enabled only when the kill switch is off and the configured home-page status is strictly
        // positive.
        return !isKillSwitchEnabled && homePagePreConfig > 0;
    }

    public final void sortAndAttachRecommendations(List<Integer> validCustomPositionList, List<TBLRecommendationItem> responseItems, String unitName) {
        // The positions are sorted first so that response items fill slots in ascending order, as
        // attachRecommendationsToCache expects.
        attachRecommendationsToCache(SwapPositionUtils.sortByPositions(validCustomPositionList), responseItems, unitName);
    }

    public final HomePageItem createHomePageItem(String key, String unitName, int relativePosition) {
        HomePageItem homePageItem = new HomePageItem(unitName, relativePosition);
        if (cache != null) {
            cache.put(key, homePageItem);
        } else {
            Logger.w(TAG, "Unable to save created HomePageItem to cache, cache is null");
        }
        return homePageItem;
    }

    public final String buildItemKey(String unitName, int relativePosition) {
        // For example, unit "feed" at position 4 gives the key "feed_4".
        // getAllHomePageItemsForPageUnit relies on this single-underscore format.
        return unitName.concat("_").concat(String.valueOf(relativePosition));
    }

    public static String getTag() {
        return TAG;
    }

    public void addOnGlobalDataProviderListener(DataProviderListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void removeOnGlobalDataProviderListener(DataProviderListener listener) {
        // Matches by identity and removes every entry for that listener, including duplicates
        // added by repeated registration.
        listeners.removeIf(listenerRef -> listenerRef.get() == listener);
    }

    public void shouldSendAvailable() {
        this.sendAvailable = true;
    }

    public interface DataProviderListener {
        void onNewDataArrived(String unitName, List<TBLRecommendationItem> responseItems, String taboolaSessionId);

        void onFailedToRetrieveNewData(String unitName);
    }

}
