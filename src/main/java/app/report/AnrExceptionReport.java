/*
 * Builds the JSON body of an ANR event report from a captured stack trace and a timestamp string.
 * getJsonBody extends the common fields from Report with stacktrace and timestamp. If anything
 * throws, it returns an empty JSONObject rather than a partly filled one.
 */
package app.report;

import com.cyratra.android.utils.h_2;
import com.cyratra.android.utils.i_2;

import org.json.JSONObject;

public class AnrExceptionReport extends Report {

    public static final String TAG = "a";

    public final String stackTrace;
    public final String timestamp;

    public AnrExceptionReport(final String stackTrace, final String timestamp){
        this.stackTrace = stackTrace;
        this.timestamp = timestamp;
    }

    @Override
    public String getEventType() {
        return "AnrEvent";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonObject;
        try {
            jsonObject = super.getJsonBody();
            jsonObject.put("stacktrace", h_2.getJsonNullIfNeeded(stackTrace));
            // String.valueOf turns a null timestamp into the text "null", so this field never
            // receives an actual null reference.
            jsonObject.put("timestamp", h_2.getJsonNullIfNeeded(String.valueOf(timestamp)));

        } catch (Exception e) { // NOSONAR
            jsonObject = new JSONObject();
            i_2.e(TAG, "TBLAnrExceptionReport | getJsonBody | Failed to extract Json from object.");
        }
        return jsonObject;
    }
}
