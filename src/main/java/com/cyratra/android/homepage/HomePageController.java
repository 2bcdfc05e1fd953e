/*
 * Swaps items of a scrollable home page list for fetched recommendation items once a remote
 * home-page status and unit config arrive. The constructor subscribes a config listener whose
 * onReady runs initializeHomePage at most once. That method reads the status, starts a session
 * request, builds one unit per section name, hooks the data provider and replays fetch or attach
 * calls that came too early. The host adapter calls shouldSwapItemInSection for each bound item;
 * positions are mapped to units in unitNamesByPosition, and positions awaiting data sit in
 * waitingPositions until the data provider reports that section. Visibility and click callbacks
 * from the viewport updater go through the same position map to the unit's item, and clear
 * detaches and releases everything.
 */
package com.cyratra.android.homepage;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import swap.HomePageConfigListener;
import swap.homepage.HomePageManager;
import swap.homepage.RecyclerViewUpdater;
import swap.homepage.SwapPositionUtils;
import swap.SwapViewHolder;
import swap.homepage.SwappedPageInfo;
import swap.homepage.TaboolaEventSender;
import swap.homepage.ViewStateManager;
import swap.homepage.ViewportListener;
import swap.homepage.ViewportUpdater;

import callbacks.HomePageListener;

import com.cyratra.android.DirectoryType;
import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.tblnative.TBLNativePage;
import com.cyratra.android.tblnative.TBLRecommendationItem;
import com.cyratra.android.tblnative.TBLRecommendationRequestCallback;
import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.tblnative.TBLRequestData;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.ViewUtils;

import session.SessionHolder;
import sdk.config.ConfigManager;
import analytics.AnalyticsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Provide implementation for swapping home page items with taboola recommendations.
 */
public class HomePageController extends TBLNativePage {
    public static final String SOURCE_TYPE_HOME = "home";

    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String logTag = "c";

    //region members
    public boolean configReady = false;
    /**
     * Assigned in initializeHomePage only when the feature is active, after createSession starts
     * its request and before createUnits, which hands it to each unit it builds.
     */
    public TaboolaEventSender biSender;
    /**
     * Section name to adapter positions whose swap returned the pending status; updateWaitingItems
     * hands a section's list to the viewport updater and removes it once that section's data
     * arrives or fails.
     */
    public final ConcurrentHashMap<String, ArrayList<Integer>> waitingPositions = new ConcurrentHashMap<>();
    /**
     * Set when fetchContent is called below status 2 so resumePendingWork can run the fetch after
     * initialization.
     */
    public boolean fetchPending = false;
    /**
     * Absolute adapter position to owning section name; registerPosition keeps the first name
     * stored for a position, and the visibility and click callbacks find the unit through it.
     */
    public final HashMap<Integer, String> unitNamesByPosition = new HashMap<>();
    /**
     * One unit per section name, filled by createUnits; a repeated section name replaces the
     * earlier unit.
     */
    public final HashMap<String, TBLHomePageUnit> units = new HashMap<>();
    /**
     * Starts at -1 until a status is read; the code compares it with 1 and 2: at least 1 allows
     * clicks, attach and duplication checks, exactly 2 allows swapping, visibility reports and
     * fetching. Both initializeHomePage and the config listener write it.
     */
    @HOME_PAGE_STATUS
    public int homePageStatus = -1;
    public HomePageDataProvider homePageDataProvider;
    /**
     * Kept as a field so clear can unregister the same instance it registered.
     */
    public HomePageDataProvider.DataProviderListener dataProviderListener;
    /**
     * Set only by setupRecyclerView for a RecyclerView; while null, waiting positions stay queued
     * and viewport refreshes are skipped.
     */
    public ViewportUpdater viewportUpdater;
    /**
     * Callbacks from the viewport updater, which translate adapter positions into units through
     * unitNamesByPosition.
     */
    public ViewportListener recyclerListener = new ViewportListener() {

        @Override
        public void onVisible(View view, int position) {
            // Visibility is reported only at status 2; a position never registered yields a null
            // name, which sendVisible rejects.
            if (homePageStatus == 2) {
                String unitName = unitNamesByPosition.get(position);
                sendVisible(unitName, position);
            }
        }

        @Override
        public boolean onItemClick(View view, int position) {
            // Clicks are handled from status 1 upward; the returned boolean tells the updater
            // whether the click was consumed.
            if (homePageStatus >= 1) {
                String unitName = unitNamesByPosition.get(position);
                return sendClick(view, position, unitName);
            } else {
                return false;
            }
        }

        @Override
        public void onError(String msg) {
            // The message is passed as the error code argument, with a fixed string as the error
            // message.
            notifyError(msg, "UNKNOWN");
        }

        @Override
        public void onDetach() {
            // Detaching unsubscribes the config listener; setupRecyclerView subscribes it again on
            // the next attach.
            Logger.d(logTag, "onDetach unsubscribeOnHomePageConfigListener");
            configProvider.unsubscribeOnHomePageConfigListener(configListener);
        }
    };

    public final TBLPublisherInfo publisherInfo;
    public @Nullable HomePageListener homePageListener;
    /**
     * Held weakly when attach is called below status 1, so resumePendingWork can set the view up
     * later without keeping it alive.
     */
    public WeakReference<ViewGroup> viewGroupRef;
    /**
     * Created only when the feature is active; callers null-check it because clear sets it to
     * null.
     */
    public DuplicationAggregator duplicationAggregator;
    public final HomePageManager configProvider;
    /**
     * Taken from the swapped page info and handed unchanged to every performSwap call.
     */
    public int fallbackImage;
    /**
     * Saves a view's original state before a swap and restores it when a position is not swapped
     * or the swap fails.
     */
    public final ViewStateManager viewsStateHandler;
    public SessionHolder sessionInfo;
    public final HomePageConfigListener configListener;
    public TBLNativeListener nativeListener;
    /**
     * Result of isHomePageEnabled during initialization; false until the config is ready.
     */
    public boolean active;
    //endregion

    public HomePageController(@NonNull HomePageDataProvider dataProvider, @NonNull final HomePageManager configProvider,
                       @NonNull TBLNetworkManager networkManager, @NonNull ConfigManager configManager,
                       @NonNull AnalyticsManager analyticsManager, @NonNull TBLAdvertisingIdInfo tblAdsIdentifiers,
                       @NonNull final TBLPublisherInfo publisherInfo, @NonNull SwappedPageInfo swappedPageInfo, @Nullable HomePageListener homePageListener,
                       @NonNull SessionHolder sessionInfo) {
        super(networkManager, configManager, analyticsManager, publisherInfo, tblAdsIdentifiers, sessionInfo);
        this.publisherInfo = publisherInfo;
        setSourceType(swappedPageInfo.getSourceType());
        setPageUrl(swappedPageInfo.getPageUrl());
        this.homePageListener = homePageListener;
        this.configProvider = configProvider;
        this.fallbackImage = swappedPageInfo.getSwappedThumbnailFallbackImage();
        this.viewsStateHandler = new ViewStateManager();
        this.sessionInfo = sessionInfo;
        // The listener captures the constructor arguments so initialization can wait until the
        // config provider reports it is ready.
        configListener = new HomePageConfigListener() {

            @Override
            public void onHomePageFeatureStatusUpdated(int homePageStatus) {
                Logger.e(logTag, String.format("HomePage received new HomePageStatus, %s", homePageStatus));
                // Only the field changes here; units and the session built by initializeHomePage
                // are left as they are.
                HomePageController.this.homePageStatus = homePageStatus;
            }

            @Override
            public void onReady() {
                // configReady makes initialization run once, even if onReady fires again after
                // setupRecyclerView re-subscribes the same listener.
                if (!configReady) {
                    configReady = true;
                    initializeHomePage(configProvider, publisherInfo, dataProvider, configManager, swappedPageInfo.getSectionNames());
                }
            }

            @Override
            public void onError(String message) {
                // Reports the feature as disabled to the host; status and units are not touched.
                notifyStatusChanged(false);
                Logger.e(logTag, String.format("No swap config available errorMessage, %s", message));
            }
        };
        configProvider.subscribeOnHomePageConfigListener(configListener);
        configManager.setConfigDataFromRemoteWithPublisher(publisherInfo.getPublisherName());
    }

    public final void initializeHomePage(@NonNull final HomePageManager configProvider, @NonNull final TBLPublisherInfo publisherInfo,
                                    @NonNull HomePageDataProvider dataProvider, @NonNull final ConfigManager configManager, @NonNull String... sectionNames) {
        // Status is read again from the provider, replacing any value pushed earlier through the
        // config listener.
        homePageStatus = configProvider.getHomePageStatus();
        Logger.d(logTag, String.format("Received home page status = %s", homePageStatus));
        // False when the global kill switch is on or the status is -1 or 0; then nothing is built
        // and only a disabled status is reported.
        active = isHomePageEnabled();

        if (active) {
            // Order matters: the data provider and biSender must be set before createUnits because
            // units are constructed with both, and updateUnitListeners needs the native listener
            // and the filled units map.
            createSession(publisherInfo);
            createNativeListener();
            this.homePageDataProvider = dataProvider;
            biSender = new TaboolaEventSender(publisherInfo, configManager.getGlobalValue("configVariant", null), this.configProvider);

            createUnits(sectionNames);
            updateUnitListeners();

            notifyStatusChanged(true);
            // The aggregator reports a placement whose click url matched a publisher url; the
            // field is checked again because clear may have set it to null.
            duplicationAggregator = new DuplicationAggregator(new DuplicationAggregator.DuplicationListener() {
                @Override
                public void onDuplicationFound(String placement) {
                    if (duplicationAggregator != null) {
                        TBLHomePageUnit unit = units.get(placement);
                        if (unit != null) {
                            // The event carries the session id that createSession's callback
                            // stores once its response arrives.
                            unit.sendDuplicationEvent(sessionInfo.getSessionId());
                        }
                    }
                }
            });

            dataProviderListener = new HomePageDataProvider.DataProviderListener() {

                @Override
                public void onNewDataArrived(String sectionName, List<TBLRecommendationItem> items, String feedType) {

                    // The section's waiting positions go to the viewport updater before the items
                    // are examined, whether or not any items came back.
                    updateWaitingItems(sectionName);
                    if (items != null) {
                        // Each non-null item's url is registered under its section for duplicate
                        // matching; a null item or a missing aggregator is only logged.
                        for (int i = 0; i < items.size(); i++) {
                            TBLRecommendationItem tblRecommendationItem = items.get(i);
                            if (tblRecommendationItem != null) {
                                if (duplicationAggregator != null) {
                                    duplicationAggregator.addRecommendationClickUrlForDuplicationCheck(tblRecommendationItem.getUrl(), sectionName);
                                } else {
                                    Logger.d(logTag, String.format("Unable to add Taboola click url for duplication on unit %s, mDuplicationAggregator is null", sectionName));
                                }
                            } else {
                                Logger.w(logTag, String.format("Unable to check tblRecommendationItem for duplication on unit %s, tblRecommendationItem is null", sectionName));
                            }
                        }
                    }
                }

                @Override
                public void onFailedToRetrieveNewData(String sectionName) {
                    // On failure the waiting positions are still released, so they don't stay
                    // queued for that section.
                    updateWaitingItems(sectionName);
                }
            };
            homePageDataProvider.addOnGlobalDataProviderListener(dataProviderListener);
            // Replays a fetchContent or attach that came before status 2 was reached.
            resumePendingWork();
        } else {
            // Feature off: no units are created, so later lookups in units find nothing.
            notifyStatusChanged(false);
        }
    }

    public final void setupRecyclerView(@NonNull ViewGroup viewGroup) {
        // Only a RecyclerView gets a viewport updater; other ViewGroups still re-subscribe but get
        // no visibility, click or waiting-item handling.
        if (viewGroup instanceof RecyclerView) {
            viewportUpdater = new RecyclerViewUpdater((RecyclerView) viewGroup, recyclerListener);
        } else {
            Logger.d(logTag, "This ViewGroup isn't supported yet");
        }
        Logger.d(logTag, "attach subscribeOnHomePageConfigListener");
        // Re-subscribes on every attach because onDetach unsubscribes; with configReady already
        // true, a later onReady does not initialize again.
        configProvider.subscribeOnHomePageConfigListener(configListener);
    }

    public final void createNativeListener() {
        nativeListener = new TBLNativeListener() {
            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organicClick, String adTag) {
                // A host listener, when set, decides how an item click is handled; otherwise the
                // default TBLNativeListener behavior runs.
                if (null != homePageListener) {
                    return homePageListener.onHomePageItemClick(placementName, itemId, clickUrl, organicClick, adTag);
                } else {
                    return super.onItemClick(placementName, itemId, clickUrl, organicClick, adTag);
                }
            }

            @Override
            public void onImageLoadFailed(@NonNull Uri imagePath, Exception ex) {
                super.onImageLoadFailed(imagePath, ex);
            }
        };
    }

    /**
     * Returns true only when the item handled the click; a click tracker with the item's
     * unit-relative position is sent either way, flagged with the outcome. An empty name, missing
     * unit or missing item returns false with no tracker sent.
     */
    private boolean sendClick(View view, int position, String unitName) {
        if (TextUtils.isEmpty(unitName)) {
            Logger.d(logTag, "Unable to send click BI because this position doesn't have proper unitName");
            return false;
        }
        TBLHomePageUnit unit = units.get(unitName);
        if (unit == null) {
            Logger.d(logTag, "Unable to send click BI because no tblHomePageUnit exists");
            return false;
        }
        HomePageItem homePageItem = unit.getHomePageItem(position);
        if (homePageItem != null) {
            int relativePosition = homePageItem.getRelativePosition();
            if (homePageItem.handleClick(view.getContext())) {
                biSender.sendClickTracker(unitName, relativePosition, true);
                Logger.d(logTag, String.format("View clicked with placement - %s position - %s", unitName, position));
                return true;
            }
            biSender.sendClickTracker(unitName, relativePosition, false);
        }
        return false;
    }

    /**
     * Forwards visibility to the unit's item at that absolute position; a missing name, unit or
     * item is only logged as an error.
     */
    private void sendVisible(String unitName, int position) {
        if (TextUtils.isEmpty(unitName)) {
            Logger.e(logTag, "Unable to send visible BI because this position doesn't have proper unitName");
            return;
        }
        TBLHomePageUnit unit = units.get(unitName);
        if (unit == null) {
            Logger.e(logTag, "Unable to send visible BI because no tblHomePageUnit exists");
            return;
        }
        HomePageItem homePageItem = unit.getHomePageItem(position);
        if (homePageItem != null) {
            homePageItem.notifyVisible();
        } else {
            Logger.e(logTag, "Unable to send visible BI because no tblHomePageItem exists");
        }
    }

    public final void notifyError(String errorCode, String errorMessage) {
        if (homePageListener != null) {
            homePageListener.onHomePageError(errorCode, errorMessage);
        } else {
            Logger.d(logTag, "Trying to notifyError publisher but listener is null");
        }
    }

    /**
     * Tells the host whether the feature ended up enabled: true after successful initialization,
     * false for a disabled status or a config error.
     */
    public final void notifyStatusChanged(boolean enabled) {
        if (homePageListener != null) {
            homePageListener.onHomePageStatusChanged(enabled);
        } else {
            Logger.d(logTag, "Trying to notifyHomePageStatus publisher but listener is null");
        }
    }

    /**
     * At status 2 a section found in the config gets a unit sized by its count of valid request
     * positions, so a section listing three valid positions gives maxItems 3, bound to a native
     * unit for the config's region. In every other case the unit has maxItems 0 and no native
     * unit.
     */
    public final void createUnits(@NonNull String[] sectionNames) {
        for (String sectionName : sectionNames) {
            TBLHomePageUnit newUnit = null;
            if (homePageStatus == 2) {
                JSONObject allUnitsList = configProvider.getAllUnitsList();
                if (allUnitsList != null) {
                    JSONObject unitData = allUnitsList.optJSONObject(sectionName);
                    if (unitData != null) {
                        // A missing region becomes an empty placement name.
                        String placement = unitData.optString("region", "");
                        int maxItems = SwapPositionUtils.getValidRequestPositionList(unitData).size();

                        newUnit = createUnit(sectionName, maxItems, biSender);
                        newUnit.setTBLNativeUnit(build(placement, publisherInfo, null, nativeListener));
                    } else {
                        Logger.d(logTag, String.format("This section %s not found on config, config sections are: %s", sectionName,
                                formatSectionNames(configProvider.getAllUnitsList())));
                    }
                }
            }
            // Status not fully available, no units list, or the section is missing from the config
            if (newUnit == null) {
                newUnit = new TBLHomePageUnit(homePageDataProvider, publisherInfo, biSender, sectionName, 0, mPageViewId);
            }
            // A repeated section name replaces the earlier unit under the same key.
            units.put(sectionName, newUnit);
        }
    }

    public final void createSession(@NonNull final TBLPublisherInfo publisherInfo) {
        Logger.d(logTag, "Creating session for HomePage");
        // A zero-count request on a fixed placement with this page's view id, made to obtain a
        // session id and response info.
        build("HomePageSessionCreatorPlacement",
                publisherInfo, new TBLRequestData().setRecCount(0).setViewId(mPageViewId), null)
                .fetchRecommendations(new TBLRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFetched(TBLRecommendationsResponse tblRecommendationsResponse) {

                // Session id and response info are set before queued home page events are flushed;
                // the init event is only sent at status 2.
                sessionInfo.setSessionId(tblRecommendationsResponse.getSessionId());
                biSender.setNativeResponseInfo(tblRecommendationsResponse, "HomePageSessionCreatorPlacement");
                biSender.executeAllWaitingHomePageEvents();
                if (homePageStatus == 2) {
                    biSender.sendHomePageInitEvent(tblRecommendationsResponse, mPageViewId, "HomePageSessionCreatorPlacement");
                }
            }

            @Override
            public void onRecommendationsFailed(Throwable throwable) {
                // On failure no session id is stored and the queued events are not flushed here.
                Logger.e(logTag, "Failed to created session for HomePage");
            }
        });
    }

    /**
     * Joins the config's keys in iteration order, so keys a and b give "[a, b]" and an object with
     * no keys gives "[]".
     */
    public final String formatSectionNames(JSONObject allUnitsList) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<String> keys = allUnitsList.keys();

        while (keys.hasNext()) {
            sb.append(keys.next());
            if (keys.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public final void savePositionForFutureUpdates(String unitName, int position) {
        // Appends without checking, so a position saved twice before data arrives appears twice in
        // the list.
        if (waitingPositions.containsKey(unitName)) {
            Logger.d(logTag, String.format("savePositionForFutureUpdates, add new position %s of unit \"%s\"", position, unitName));
            waitingPositions.get(unitName).add(position);
        } else {
            ArrayList<Integer> positions = new ArrayList<>();
            positions.add(position);
            Logger.d(logTag, String.format("savePositionForFutureUpdates, position %s of unit \"%s\"", position, unitName));
            waitingPositions.put(unitName, positions);
        }
    }

    public final void registerPosition(TBLHomePageUnit tblHomePageUnit, String unitName, int position) {
        // The first position registered for a unit becomes its start index, which the overlay call
        // later subtracts to get a unit-relative position.
        if (!unitNamesByPosition.containsKey(position)) {
            unitNamesByPosition.put(position, unitName);
            if (tblHomePageUnit.getStartPositionIndex() == null) {
                tblHomePageUnit.setStartPositionIndex(position);
            }
        }
    }

    public final void updateWaitingItems(String unitName) {
        // Does nothing without a viewport updater, so the positions stay queued until the same
        // section reports again with an updater present.
        if (viewportUpdater != null && waitingPositions.size() > 0 && waitingPositions.containsKey(unitName)) {
            Logger.d(logTag, String.format("updateWaitingItemsForSwap, unit \"%s\"", unitName));
            viewportUpdater.updateWaitingItemsForSwap(waitingPositions.get(unitName));
            waitingPositions.remove(unitName);
        }
    }

    public final boolean isHomePageEnabled() {
        // True only if the global kill switch is off and the status is at least 1.
        return !Taboola.getTaboolaImpl().isKillSwitchEnabled(null) && homePageStatus > 0;
    }

    public boolean isActive() {
        return active;
    }

    public void addClickUrlForDuplicationCheck(@Nullable String clickUrl) {
        // Publisher urls are matched against the recommendation urls gathered in onNewDataArrived;
        // ignored below status 1 or before initialization has created the aggregator.
        if (homePageStatus < 1) {
            Logger.i(logTag, "Feature HomePage ISN'T ENABLED, addClickUrlForDuplicationCheck canceled");
            return;
        }
        if (duplicationAggregator != null) {
            duplicationAggregator.addPublisherClickUrlForDuplicationCheck(clickUrl);
        } else {
            Logger.d(logTag, "Unable to add publisher click url for duplication check, DuplicationAggregator is null");
        }
    }

    public void attach(@NonNull ViewGroup viewGroup) {
        // Below status 1 only a weak reference is kept and the listener is not re-subscribed;
        // resumePendingWork uses the reference if initialization reaches status 2.
        if (homePageStatus < 1) {
            viewGroupRef = new WeakReference<>(viewGroup);
            Logger.i(logTag, "Feature HomePage ISN'T ENABLED, setup canceled");
            return;
        }
        setupRecyclerView(viewGroup);
    }

    @Override
    public void clear() {
        // Listeners and collaborators are detached before the units are released, and super.clear
        // runs last; fields are set to null so the callbacks above find nothing to act on
        // afterwards.
        if (null != homePageDataProvider) {
            homePageDataProvider.removeOnGlobalDataProviderListener(dataProviderListener);
            homePageDataProvider = null;
        }

        if (viewportUpdater != null) {
            viewportUpdater.clear();
            viewportUpdater = null;
        }

        if (null != configProvider) {
            configProvider.unsubscribeOnHomePageConfigListener(configListener);
        }

        if (duplicationAggregator != null) {
            duplicationAggregator.clear();
            duplicationAggregator = null;
        }

        for (Map.Entry<String, TBLHomePageUnit> tblHomePageUnit : units.entrySet()) {
            tblHomePageUnit.getValue().release();
        }

        nativeListener = null;
        homePageListener = null;
        recyclerListener = null;
        unitNamesByPosition.clear();
        units.clear();
        viewsStateHandler.clear();
        super.clear();
    }

    //region TB_InternalAPI
    public void fetchContent() {
        // Below status 2 the request is remembered in fetchPending rather than dropped.
        if (homePageStatus < 2) {
            Logger.d(logTag, String.format("Can't fetch content, Home page is disabled or not fully initialized. (HomePageStatus = %s)", homePageStatus));
            fetchPending = true;
            return;
        }

        if (duplicationAggregator != null) {
            // Previously collected urls are discarded so duplicates are checked only against the
            // new fetch.
            duplicationAggregator.clearData();
        }

        for (Map.Entry<String, TBLHomePageUnit> unitEntry : units.entrySet()) {
            TBLHomePageUnit value = unitEntry.getValue();
            if (null != value) {
                Logger.d(logTag, String.format("fetchContent for placement = %s", unitEntry.getKey()));
                value.fetchContent();
            }
        }
        if (viewportUpdater != null) {
            // Asks the updater to refresh what is currently in the viewport after the units start
            // fetching.
            viewportUpdater.refreshUIInViewport();
        }
    }

    public final void updateUnitListeners() {
        // Pushes the current native and host listeners to every unit; runs at initialization and
        // whenever the host listener changes.
        for (Map.Entry<String, TBLHomePageUnit> tblHomePageUnit : units.entrySet()) {
            TBLHomePageUnit unit = tblHomePageUnit.getValue();
            unit.setTBLNativeListener(nativeListener);
            unit.setTBLHomePageListener(homePageListener);
        }
    }

    /**
     * Set/Change HomePageListener
     *
     * @param homePageListener listener to notify, may be null
     */
    public void setTBLHomePageListener(@Nullable HomePageListener homePageListener) {
        this.homePageListener = homePageListener;
        updateUnitListeners();
    }

    /**
     * Sets a custom targeting type that will define the targeting of the recommendations that will
     * be displayed under the unit.
     *
     * @param targetType String target type
     */
    public void setTargetType(String targetType) {
        // Applies only to units that already exist; the value is not stored for units created
        // later.
        for (Map.Entry<String, TBLHomePageUnit> tblHomePageUnit : units.entrySet()) {
            TBLHomePageUnit unit = tblHomePageUnit.getValue();
            if (null != unit) {
                Logger.d(logTag, String.format("setTargetType for placement = %s", tblHomePageUnit.getKey()));
                unit.setTargetType(targetType);
            }
        }
    }

    public void setUnifiedId(@Nullable String unifiedId) {
        // Like setTargetType, reaches only units already in the map.
        for (Map.Entry<String, TBLHomePageUnit> unitEntry : units.entrySet()) {
            TBLHomePageUnit value = unitEntry.getValue();
            if (null != value) {
                Logger.d(logTag, String.format("setUnifiedId for placement = %s", unitEntry.getKey()));
                value.setUnifiedId(unifiedId);
            }
        }
    }

    public void shouldSendAvailable() {
        // Requires status 2 and a data provider set by initialization; otherwise the call is only
        // logged.
        if (homePageStatus < 2 || homePageDataProvider == null) {
            Logger.d(logTag, "Unable to shouldSendAvailable, mHomePageDataProvider is null");
            return;
        }
        homePageDataProvider.shouldSendAvailable();
    }
    //endregion

    public boolean shouldSwapItemInSection(int position, @NonNull String unitName, @NonNull View wholeItem, @Nullable TextView titleView, @Nullable TextView thumbnailNativeView,
                                              @Nullable ImageView thumbnailImageView, @Nullable SwapViewHolder swapViewHolder) {
        // Called for each bound item; true means the item was taken over by a swap, now or once
        // data arrives, and false means the host keeps its own content.
        Logger.i(logTag, String.format("swap attempt for placement = %s, position = %s", unitName, position));
        TBLSwapResult result;
        // Loading animation and any overlay are removed first because a recycled view may still
        // carry them from another position.
        ViewUtils.removeLoadingAnimation(wholeItem);
        DirectoryType.removeOverlayForSwappedHomePageItem(wholeItem, mTBLMonitorHelper);
        switch (homePageStatus) {
            // status not received yet or feature disabled
            case -1:
            case 0:
                Logger.i(logTag, String.format("Feature HomePage ISN'T ENABLED, swap canceled for unit= %s, position= %s", unitName, position));
                return false;
            // enabled but not loaded yet: only remember which unit owns the position
            case 1:
                TBLHomePageUnit tblHomePageUnit = units.get(unitName);
                if (null == tblHomePageUnit) {
                    Logger.d(logTag, "Failed to swap tblHomePageUnit is null");
                    return false;
                }
                // Registering at status 1 means the position map and the unit's start index are
                // already filled when status later becomes 2.
                this.registerPosition(tblHomePageUnit, unitName, position);
                return false;
            case 2:
                // Texts and image are blanked before any check, so a position that isn't swapped
                // depends on revertViewsState to get its content back.
                clearViews(titleView, thumbnailNativeView, thumbnailImageView);
                TBLHomePageUnit unit = units.get(unitName);
                if (null == unit) {
                    Logger.d(logTag, String.format("Failed to swap tblHomePageUnit is null for position %s, unit \"%s\"", position, unitName));
                    return false;
                }
                registerPosition(unit, unitName, position);
                // Positions the unit does not mark for swapping under the current config get their
                // saved original state back.
                if (!unit.shouldPositionBeSwapped(configProvider, position)) {
                    viewsStateHandler.revertViewsState(wholeItem);
                    return false;
                }

                HomePageItem tblHomePageItem = unit.getHomePageItem(position);

                if (tblHomePageItem == null) {
                    Logger.d(logTag, String.format("Unable to retrieve HomePageItem for absolute position %s, unit \"%s\", swap is canceled", position, unitName));
                    return false;
                }
                // Original state is saved before performSwap changes the views, so
                // revertViewsState can restore it if the swap fails.
                viewsStateHandler.handleSavingViewsState(wholeItem, titleView, thumbnailNativeView, thumbnailImageView, mTBLMonitorHelper);

                result = tblHomePageItem.performSwap(wholeItem, titleView, thumbnailNativeView, thumbnailImageView, unitName, position, configProvider, fallbackImage);
                // Any status other than the pending one sends a single-attempt event with code 0
                // here; handleSwapResult may send its own event afterwards.
                if (result.getSwapStatus() != 1) {
                    biSender.sendSingleSwapAttemptEvent(0, sessionInfo.getSessionId(), unit.getUnitEventPlacement(), mPageViewId);
                }
                // The overlay gets the position relative to the unit's start index, e.g. start 4
                // and position 6 give 2.
                DirectoryType.addOverlayForSwappedHomePageItem(result, unitName, position - unit.getStartPositionIndex(), wholeItem, mTBLMonitorHelper);
                return handleSwapResult(position, unitName, wholeItem, titleView, thumbnailNativeView, thumbnailImageView, result, unit.getUnitEventPlacement());

            default:
                return false;
        }
    }

    public final boolean handleSwapResult(int position, @NonNull String unitName, @NonNull View wholeItem, @Nullable TextView titleView, @Nullable TextView thumbnailNativeView,
                                     @Nullable final ImageView thumbnailImageView, TBLSwapResult result, String unitEventPlacement) {
        // Pending status queues the position and hides unswappable views; status 2 hides them and
        // sends an attempt event with code 1; status 0 restores the views and sends the result's
        // error code. Any other status returns false with no side effects.
        switch (result.getSwapStatus()) {
            // swapped, content arrives later
            case 1:
                savePositionForFutureUpdates(unitName, position);
                viewsStateHandler.hideUnswappableViews(wholeItem, titleView, thumbnailNativeView, thumbnailImageView, mTBLMonitorHelper);
                return true;
            case 2:
                viewsStateHandler.hideUnswappableViews(wholeItem, titleView, thumbnailNativeView, thumbnailImageView, mTBLMonitorHelper);
                biSender.sendSingleSwapAttemptEvent(1, sessionInfo.getSessionId(), unitEventPlacement, mPageViewId);
                return true;
            case 0:
                viewsStateHandler.revertViewsState(wholeItem);
                biSender.sendSwapAttemptEvent(2, result.getErrorCode(), sessionInfo.getSessionId(), unitEventPlacement, mPageViewId);
                return false;
        }
        return false;
    }

    public final void clearViews(@Nullable TextView titleView, @Nullable TextView thumbnailNativeView, @Nullable ImageView thumbnailImageView) {
        // Each view is optional; only the non-null ones are blanked.
        if (titleView != null) {
            titleView.setText("");
        }

        if (thumbnailNativeView != null) {
            thumbnailNativeView.setText("");
        }

        if (thumbnailImageView != null) {
            thumbnailImageView.setImageBitmap(null);
        }
    }

    public final TBLHomePageUnit createUnit(@NonNull String sectionName, int maxItems, @NonNull TaboolaEventSender biSender) {
        // Uses the current homePageDataProvider, so initializeHomePage sets it before calling
        // createUnits.
        return new TBLHomePageUnit(homePageDataProvider, publisherInfo, biSender, sectionName, maxItems, mPageViewId);
    }

    public final void resumePendingWork() {
        // Runs only from initializeHomePage: a pending fetch is run, and a view saved by attach is
        // set up, both only at status 2; a saved view already collected is skipped.
        if (homePageStatus == 2 && fetchPending) {
            fetchContent();
        }
        if (homePageStatus == 2 && viewportUpdater == null && viewGroupRef != null &&
                viewGroupRef.get() != null) {
            setupRecyclerView(viewGroupRef.get());

        }
    }

}
