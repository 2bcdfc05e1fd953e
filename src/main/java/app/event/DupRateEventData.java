package app.event;

import androidx.annotation.NonNull;

/**
 * This class will be use to save the dupl rate event-data.
 */
public class DupRateEventData extends BaseEventData {

    // Constants
    @NonNull
    private static final String EVENT_TYPE = "dupRate";

    /**
     * The payload is only the base "t" key, because this event adds no fields.
     */
    @NonNull
    @Override
    public String getEventType() {
        return EVENT_TYPE;
    }
}
