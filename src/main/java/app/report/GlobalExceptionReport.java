/*
 * Captures an uncaught Throwable's message and filtered stack trace at construction and serialises
 * them into an UncaughtException report body. getJsonBody adds exceptionMessage and
 * exceptionStackTrace to the fields from Report and falls back to an empty object on any failure.
 */
package app.report;

import androidx.annotation.NonNull;

import com.cyratra.android.utils.h_2;
import com.cyratra.android.utils.i_2;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class GlobalExceptionReport extends Report {

    public final String message;
    public final String stackTrace;

    /**
     * Both values are taken now, so the report reflects the throwable as it was at construction; a
     * null e throws NullPointerException here.
     */
    public GlobalExceptionReport(Throwable e) {
        this.message = e.getMessage();
        this.stackTrace = buildStackTrace(e);
    }

    @Override
    public String getEventType() {
        return "UncaughtException";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonObject;
        try {
            jsonObject = super.getJsonBody();
            jsonObject.put("exceptionMessage", h_2.getJsonNullIfNeeded(message));
            jsonObject.put("exceptionStackTrace", h_2.getJsonNullIfNeeded(stackTrace));

        } catch (Exception e) { // NOSONAR
            jsonObject = new JSONObject();
            i_2.e("GlobalExceptionReport", "GlobalExceptionReport | getJsonBody | Failed to extract Json from object.");
        }
        return jsonObject;
    }

    @NonNull
    public final String buildStackTrace(Throwable throwable) {
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        ArrayList<StackTraceElement> elementArrayList = new ArrayList<>();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (stackTraceElement == null) {
                continue;
            }
            // Lowercasing makes the match case-insensitive, so ZygoteInit frames are removed as
            // well.
            String stackTraceLine = stackTraceElement.toString().toLowerCase();
            if (stackTraceLine.contains("zygote")) {
                continue;
            }
            elementArrayList.add(stackTraceElement);
        }
        return Arrays.toString(elementArrayList.toArray());
    }
}
