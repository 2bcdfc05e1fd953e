/*
 * Sends tracking and monitoring events for a home page feed. Click trackers go through
 * Taboola.reportTaboolaEvent and need a session. Until setNativeResponseInfo stores one from a
 * recommendations response, sendClickTracker queues them in pendingEvents, and
 * executeAllWaitingHomePageEvents later sends the queue in order with the session that is set by
 * then. Swap-attempt, duplication, too-few-recommendations and init events go straight to the
 * real-time monitoring handler with the publisher's name and API key, each wrapped in an
 * EventContext. Swap events are also gated by a flag from HomePageManager.
 */
package swap.homepage;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.network.requests.realtimemonitor.RealtimeSwapEvent;
import com.cyratra.android.tblnative.TBLPlacement;
import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.utils.i_2;

import app.event.DupRateEventData;
import app.event.ErrorEventData;
import app.event.EventContext;
import app.event.HomePageInitEventData;

import java.util.HashMap;
import java.util.LinkedList;

public class TaboolaEventSender {

    public static final String logTag = "d";
    /**
     * Click trackers held while session is null, in the order they were made.
     */
    public final LinkedList<PendingEvent> pendingEvents = new LinkedList<>();
    /**
     * Holds only configVariant, and only when a non-empty one was given. The same map instance is
     * passed with every click and stored in every pending event.
     */
    public final HashMap<String, String> params = new HashMap<>();
    public final HomePageManager config;
    public final TBLPublisherInfo publisherInfo;
    /**
     * Null until setNativeResponseInfo finds the placement; it decides whether a click is sent now
     * or queued.
     */
    public TBLSessionInfo session;

    public TaboolaEventSender(TBLPublisherInfo publisherInfo, @Nullable String configVariant, HomePageManager config) {
        this.publisherInfo = publisherInfo;
        this.config = config;
        if (!TextUtils.isEmpty(configVariant)) {
            this.params.put("configVariant", configVariant);
        }
    }

    /**
     * Truncates the section so that, for long sections, the whole string stays at 20 characters: 3
     * for "ct_", the section, 2 underscores, the position and 1 flag digit. For example, section
     * "abcdefghijklmnop" with position 42 and a non-Taboola item gives "ct_abcdefghijkl_42_0".
     */
    public String buildEventType(String section, int position, boolean isTaboolaItem) {
        int positionNumLength = String.valueOf(position).length();
        if (positionNumLength == 1 && section.length() >= 13) {
            section = section.substring(0, 13);
        } else if (positionNumLength == 2 && section.length() >= 12) {
            section = section.substring(0, 12);
        } else if (section.length() >= 11) {
            section = section.substring(0, 11);
        }
        return "ct_" + section + "_" + position + "_" + (isTaboolaItem ? 1 : 0);
    }

    public void sendSingleSwapAttemptEvent(final Integer position, final String sessionId, final String requestId, String viewId) {
        // A single swap is a swap with no second position.
        sendSwapAttemptEvent(position, null, sessionId, requestId, viewId);
    }

    public void sendSwapAttemptEvent(final Integer position, @Nullable final Integer position2, final String sessionId, final String requestId, final String viewId) {
        // When HomePageManager's flag is off, no swap event is built or sent.
        if (!config.getShouldSendSwapEvents()) {
            i_2.d(logTag, "sendSwapAttemptEvent || Not sending swap event due to flag in configuration being false");
            return;
        }
        RealtimeSwapEvent event;
        // One position or two decides which RealtimeSwapEvent constructor is used.
        if (position2 == null) {
            event = new RealtimeSwapEvent(position);
        } else {
            event = new RealtimeSwapEvent(position, position2);
        }
        final EventContext context = new EventContext(sessionId, requestId, viewId, event);
        Taboola.getTaboolaImpl().getNetworkManager().getTBLRealTimeMonitoringHandler().sendEvent(publisherInfo.getPublisherName(), publisherInfo.getApiKey(), context);
    }

    /**
     * This method sends all clicks that were performed before the Home Page Session fetched.
     */
    public void executeAllWaitingHomePageEvents() {
        if (pendingEvents.size() > 0) {
            // Drains the queue oldest first, using whatever session is set at call time, so it
            // belongs after setNativeResponseInfo has stored one.
            while (pendingEvents.peek() != null) {
                PendingEvent event = pendingEvents.pollFirst();
                if (null != event) {
                    i_2.d(logTag, "Sending event " + event.mClickTrackerEventType);
                    Taboola.reportTaboolaEvent(publisherInfo, session, event.mClickTrackerEventType, event.mData);
                }
            }
        } else {
            i_2.d(logTag, "Waiting list is empty nothing to send");
        }
    }

    @SuppressLint("WrongConstant")
    public void sendClickTracker(String section, int position, boolean isTaboolaItem) {
        String eventType = buildEventType(section, position, isTaboolaItem);
        i_2.d(logTag, "sendClickTracker placement = " + section + " position = " + position + " isTaboola = " + isTaboolaItem + " eventType = " + eventType);
        // With a session the click goes out at once; without one it is kept for
        // executeAllWaitingHomePageEvents.
        if (null != session) {
            Taboola.reportTaboolaEvent(publisherInfo, session, eventType, params);
        } else {
            i_2.d(logTag, "Session not available, holding sendClickTracker placement = " + section + " position = " + position + " isTaboola = " + isTaboolaItem + " eventType = " + eventType);
            pendingEvents.add(new PendingEvent(eventType, params));
        }
    }

    public void sendDuplicationEvent(final String sessionId, final String requestId, String viewId) {
        DupRateEventData dupRateEventData = new DupRateEventData();
        EventContext context = new EventContext(sessionId, requestId, viewId, dupRateEventData);
        Taboola.getTaboolaImpl().getNetworkManager().getTBLRealTimeMonitoringHandler().sendEvent(publisherInfo.getPublisherName(), publisherInfo.getApiKey(), context);
    }

    /**
     * Compares the number of received recommendations with the requested placements number.
     * If fewer recommendations than placements were received, an error event is sent.
     */
    public void sendEventWhenLessRecommendationsAreReceived(TBLRecommendationsResponse recommendations, TBLPublisherInfo tblPublisherInfo, String placementName, String viewId, String variant, int numberOfPlacements) {
        TBLPlacement placement = recommendations.getPlacementsMap().get(placementName);
        // An unknown placement name ends the check with no event.
        if (placement == null) {
            return;
        }

        int recommendationSize = placement.getItems().size();
        // For example, 6 requested placements and 4 items sends an error event with 6 and 4, while
        // 4 and 4 sends nothing.
        if (numberOfPlacements <= recommendationSize) {
            return;
        }

        ErrorEventData errorEventData = new ErrorEventData(numberOfPlacements, recommendationSize);
        EventContext context = new EventContext(recommendations.getSessionId(), viewId, variant, errorEventData);

        // Sent with the publisher info passed in as an argument, not the one held in the field.
        Taboola.getTaboolaImpl().getNetworkManager().getTBLRealTimeMonitoringHandler().sendEvent(tblPublisherInfo.getPublisherName(), tblPublisherInfo.getApiKey(), context);
    }

    public void sendHomePageInitEvent(TBLRecommendationsResponse recommendations, String viewId, String placementName) {
        TBLPlacement placement = recommendations.getPlacementsMap().get(placementName);
        if (placement == null) {
            return;
        }
        // The request id comes from the named placement, so a missing placement sends no init
        // event.
        final String requestId = placement.getRequestId();
        HomePageInitEventData data = new HomePageInitEventData();
        final EventContext context = new EventContext(recommendations.getSessionId(), requestId, viewId, data);
        Taboola.getTaboolaImpl().getNetworkManager().getTBLRealTimeMonitoringHandler().sendEvent(publisherInfo.getPublisherName(), publisherInfo.getApiKey(), context);
    }

    /**
     * Only stores the session; queued clicks are sent by a separate call to
     * executeAllWaitingHomePageEvents.
     */
    public void setNativeResponseInfo(TBLRecommendationsResponse response, @NonNull String placeName) {
        i_2.d(logTag, "Received session starting to send all waiting events");
        TBLPlacement placement = response.getPlacementsMap().get(placeName);
        // If the placement is missing, the session stays as it was, and while it is null clicks
        // keep queuing.
        if (null != placement) {
            this.session = new TBLSessionInfo(response.getSessionId(), placement.getRequestId());
        }
    }

    /**
     * A queued click: its built event type and the parameters map it will be sent with.
     */
    public static class PendingEvent {
        public String mClickTrackerEventType;
        public HashMap<String, String> mData;

        public PendingEvent(String clickTrackerEventType, HashMap<String, String> mData) {
            this.mClickTrackerEventType = clickTrackerEventType;
            this.mData = mData;
        }
    }
}
