package app.event;

import androidx.annotation.NonNull;

/**
 * This class will be use to save when api will returned with homePage type.
 */
public class HomePageInitEventData extends BaseEventData {

    // Constants
    @NonNull
    public final String eventType = "homePageInit";

    /**
     * The payload is only the base "t" key, because this event adds no fields.
     */
    @NonNull
    @Override
    public String getEventType() {
        return eventType;
    }
}
