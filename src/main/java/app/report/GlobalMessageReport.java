/*
 * Wraps one free-text message as a GeneralEvent report body. getJsonBody adds generalMessage to
 * the common fields built by Report. Any exception while building the body yields an empty
 * JSONObject.
 */
package app.report;

import com.cyratra.android.utils.h_2;
import com.cyratra.android.utils.i_2;

import org.json.JSONObject;

public class GlobalMessageReport extends Report {

    public static final String TAG = "c";
    public final String message;

    public GlobalMessageReport(final String message){
        this.message = message;
    }

    @Override
    public String getEventType() {
        return "GeneralEvent";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonObject;
        try {
            jsonObject = super.getJsonBody();
            jsonObject.put("generalMessage", h_2.getJsonNullIfNeeded(message));

        } catch (Exception e) { // NOSONAR
            jsonObject = new JSONObject();
            i_2.e(TAG, "GlobalMessageReport | getJsonBody | Failed to extract Json from object.");
        }
        return jsonObject;
    }
}
