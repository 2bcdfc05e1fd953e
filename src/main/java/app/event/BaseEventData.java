/*
 * Builds the JSON payload that reports one event. Subclasses supply the event type, and they may
 * override buildEventObject to add fields. buildDataField wraps the serialized event object in a
 * data object with three fixed marker strings. When the serialized event is over 256 characters,
 * it sometimes reports the oversize and then trims keys until the value fits.
 */
package app.event;

import androidx.annotation.NonNull;

import com.cyratra.android.Taboola;
import com.cyratra.android.utils.Logger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.GlobalMessageReport;

public abstract class BaseEventData {
    private static final String TAG = "BaseEventData";
    /**
     * Upper bound on the serialized event value; both the oversize check and the trimming loop
     * compare against it.
     */
    private static final int MAX_CHARACTERS_LENGTH = 256;

    @NonNull
    public JSONObject buildEventObject() throws JSONException {
        JSONObject eventDataJsonObject = new JSONObject();
        eventDataJsonObject.put("t", getEventType());
        return eventDataJsonObject;
    }

    /**
     * Any failure while building or trimming is only logged, and the data object is then returned
     * without a "value" key.
     */
    public JSONObject buildDataField() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("featureType", "MOBILE_EVENT");
        data.put("stateType", "REPORTED");
        data.put("scope", "REQUEST");
        try {
            String value = buildEventObject().toString();

            // Validate that the json string object is under 256 chars
            if (value.length() > MAX_CHARACTERS_LENGTH) {
                // We won't block the normal behavior of this meaning.
                reportOversizedValue(value);
                // Builds a fresh event object to trim, because trimming removes keys from the
                // object it is given; the report above still sees the untrimmed string.
                value = reduceValueLength(buildEventObject());
            }

            data.put("value", value);
        } catch (Throwable t) {
            Logger.e(TAG, "Failed to get value object", t);
        }
        return data;
    }

    public final void reportOversizedValue(String jsonValue) {
        // Sampling: it returns unless the random draw times 10 is at most 1, so about one
        // oversized value in ten is reported. For example, a draw of 0.05 gives 0.5 and proceeds.
        if (Math.random() * 10 > 1) {
            return;
        }

        String message = String.format("Found more than %s chars on event type - %s with payload of - %s", MAX_CHARACTERS_LENGTH, getEventType(), jsonValue);
        Taboola.getTaboolaImpl()
                .getNetworkManager()
                .getKustoHandler()
                .sendEventToKusto(new GlobalMessageReport(message), new HttpManager.NetworkResponse() {
                    @Override
                    public void onError(HttpError error) {
                        Logger.e(TAG, "sendValueIsOverFiftyCharactersToKusto - Failed | Fetch success, response: " + error);
                    }

                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        Logger.d(TAG, "sendValueIsOverFiftyCharactersToKusto - Succeeded | Fetch success, response: " + httpResponse);
                    }
                });
    }

    public String reduceValueLength(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();

        // Removes keys in iterator order and reserializes after each removal, until the string
        // fits or no keys remain. The type key "t" can be dropped too, and removing every key
        // leaves "{}".
        while (keys.hasNext() && jsonObject.toString().length() > MAX_CHARACTERS_LENGTH) {
            keys.next();
            keys.remove();
        }

        return jsonObject.toString();
    }

    @NonNull
    public abstract String getEventType();
}
