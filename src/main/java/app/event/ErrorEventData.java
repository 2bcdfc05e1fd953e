package app.event;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will be used to report an error on a specific section.
 */
public class ErrorEventData extends BaseEventData {
    // Consts
    public final String eventIdKey = "ei";
    public final String requestIdKey = "ri";
    public final String errorType = "err";

    // Members
    public final int eventId;
    public final int requestId;

    // Constructors
    public ErrorEventData(int eventId, int requestId) {
        this.eventId = eventId;
        this.requestId = requestId;
    }

    // Build functions
    @Override
    public JSONObject buildEventObject() throws JSONException {
        JSONObject object = super.buildEventObject();
        object.put(eventIdKey, eventId);
        object.put(requestIdKey, requestId);

        return object;
    }

    @NonNull
    @Override
    public String getEventType() {
        return errorType;
    }
}
