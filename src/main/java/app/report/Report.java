/*
 * Base class for event reports. getJsonBody assembles the device, app, SDK and OS fields shared by
 * every report and stamps in the subclass's getEventType. Subclasses call super.getJsonBody, add
 * their own keys, and catch its checked exceptions themselves. The application context comes from
 * AppContext; when it is null, the package and app-name fields are skipped but the rest are still
 * written.
 */
package app.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.utils.TBLSdkDetailsHelper;
import com.cyratra.android.utils.h_2;
import com.cyratra.android.utils.i_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.context.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Report {
    public static final String TAG = "d";

    public JSONObject getJsonBody() throws JSONException,  PackageManager.NameNotFoundException {
        JSONObject jsonObject = new JSONObject();
        // When no advertising-id info object is available, null is passed on for device_id instead
        // of calling getAdvertisingId.
        TBLAdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        jsonObject.put("device_id",
                h_2.getJsonNullIfNeeded(advertisingIdInfo != null ? advertisingIdInfo.getAdvertisingId() : null));
        jsonObject.put("event_type", getEventType());
        // Z yields a numeric zone offset such as +0900, and Locale.US keeps the digits ASCII
        // whatever the device locale.
        jsonObject.put("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                .format(new Date(System.currentTimeMillis())));

        final Context context = AppContext.getInstance().getApplicationContext();
        if (context == null) {
            i_2.d(TAG, "Could not add PackageInfo to request, app context is null.");
        } else {
            // If getPackageInfo returns null, both app_version and appid are left out entirely
            // rather than written as nulls.
            final PackageInfo appPackage = TBLSdkDetailsHelper.getPackageInfo(context);
            if (appPackage != null) {
                jsonObject.put("app_version", h_2.getJsonNullIfNeeded(appPackage.versionName));
                jsonObject.put("appid", h_2.getJsonNullIfNeeded(appPackage.packageName));
            }
        }

        jsonObject.put("sdk_version", "3.8.17");

        if (context == null) {
            i_2.d(TAG, "Could not add Application name to request, app context is null.");
        } else {
            // htmlEncode escapes characters such as & and < in the app name, and below in the
            // device model, before they go into the body.
            jsonObject.put("app", TextUtils.htmlEncode(TBLSdkDetailsHelper.getApplicationName(context)));
        }

        jsonObject.put("model", TextUtils.htmlEncode(TBLSdkDetailsHelper.getDeviceName()));

        jsonObject.put("os_name", "Android");
        // os_version is the user-visible release string, not the numeric API level.
        jsonObject.put("os_version", Build.VERSION.RELEASE);

        return jsonObject;
    }

    public abstract String getEventType();
}
