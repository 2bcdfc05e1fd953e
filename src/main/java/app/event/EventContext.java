/*
 * Immutable holder that ties one event data object to the session, request and view identifier
 * strings it belongs to; the public final fields are also exposed through plain getters.
 */
package app.event;

/**
 * This class will be used to keep event context information.
 */
public class EventContext {
    // Members
    public final BaseEventData eventData;
    /**
     * Holds the sessionId constructor argument.
     */
    public final String eventSessionData;
    public final String eventRequestId;
    public final String eventViewId;

    // Constructor
    public EventContext(String sessionId, String requestId, String viewId, BaseEventData eventData) {
        this.eventData = eventData;
        this.eventSessionData = sessionId;
        this.eventRequestId = requestId;
        this.eventViewId = viewId;
    }

    // Getters
    public BaseEventData getEventData() {
        return eventData;
    }

    public String getEventRequestId() {
        return eventRequestId;
    }

    public String getEventSessionData() {
        return eventSessionData;
    }

    public String getEventViewId() {
        return eventViewId;
    }
}
