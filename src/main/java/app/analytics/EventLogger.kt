/*
 * Forwards analytics calls from a WebView's JavaScript to Firebase Analytics, since the three
 * methods marked @JavascriptInterface can be called from page scripts once the object is added to
 * a WebView. Each call passes an event name plus a JSON object string, and buildParams turns that
 * string into the Bundle Firebase expects. The single FirebaseAnalytics instance is obtained once
 * at construction and shared by every call.
 */
package app.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("MissingPermission")
class EventLogger(context: Context?) {
    private val analytics: FirebaseAnalytics

    init {
        // A null context throws NullPointerException here even though the parameter type allows
        // null.
        analytics = FirebaseAnalytics.getInstance(context!!)
    }

    @JavascriptInterface
    fun ecommerceLogEvent(name: String?, jsonParams: String) {
        // A null name throws; malformed JSON does not throw but logs the event with an empty
        // Bundle.
        analytics.logEvent(name!!, this.buildParams(jsonParams))
    }

    @JavascriptInterface
    @SuppressLint("MissingPermission")
    fun logEvent(name: String, jsonParams: String) {
        // "screen_view" is mapped to the Firebase constant; every other name is passed through
        // unchanged.
        if (name == "screen_view") {
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, this.buildParams(jsonParams))
        } else {
            analytics.logEvent(name, this.buildParams(jsonParams))
        }
    }

    @JavascriptInterface
    @SuppressLint("MissingPermission")
    fun setUserProperty(name: String?, value: String?) {
        // "user_id" sets the user ID instead of a user property; any other null name throws at
        // name!!.
        if (name == "user_id") {
            analytics.setUserId(value)
        } else {
            analytics.setUserProperty(name!!, value)
        }
    }

    // Converts a JSON object string into an analytics parameter Bundle; arrays become lists of Bundles.
    fun buildParams(jsonString: String?): Bundle {
        // Null or empty input returns an empty Bundle without parsing.
        if (TextUtils.isEmpty(jsonString)) return Bundle()

        val bundle = Bundle()
        try {
            val jo = JSONObject(jsonString)
            var k: String
            var `val`: Any?
            val keys: Iterator<*> = jo.keys()
            while (keys.hasNext()) {
                k = keys.next() as String
                // Only String, Long, Int, Double and JSONArray values are stored below, so nulls,
                // booleans and nested objects are left out.
                `val` = jo[k] as Any

                if (k != null) {
                    // These values arrive as strings or numbers and are logged as doubles
                    when (k) {
                        "discount", "shipping", "tax", "value" -> `val` = jo.getDouble(k)
                    }
                }

                if (`val` is String) {
                    bundle.putString(k, `val`)
                } else if (`val` is Long) {
                    bundle.putLong(k, `val`)
                } else if (`val` is Int) {
                    bundle.putInt(k, `val`)
                } else if (`val` is Double) {
                    bundle.putDouble(k, `val`)
                } else if (`val` is JSONArray) {
                    val list = ArrayList<Bundle?>()
                    val subJo = `val`
                    val len = subJo.length()
                    var subBundleObj: Bundle?
                    for (i in 0..<len) {
                        subBundleObj = Bundle()
                        // A non-object array element throws JSONException, which discards the
                        // whole Bundle.
                        val subKo = subJo.getJSONObject(i)
                        val subKeys: Iterator<*> = subKo.keys()
                        while (subKeys.hasNext()) {
                            val subKey = subKeys.next() as String
                            val subVal = subKo[subKey]

                            if ((subKey == "price") || (subKey == "discount")) {
                                subBundleObj.putDouble(subKey, subKo.getDouble(subKey))
                            } else if (subVal is Long || subVal is Int) {
                                // Item integers are widened to Long, so "quantity":2 becomes 2L,
                                // unlike top-level Ints, which stay Int.
                                subBundleObj.putLong(subKey, (subVal as Number).toLong())
                            } else if (subVal is Double) {
                                subBundleObj.putDouble(subKey, subVal)
                            } else {
                                // Booleans, nested objects and other values inside items are
                                // stored as their string form.
                                subBundleObj.putString(subKey, subVal.toString())
                            }
                        }
                        list.add(subBundleObj)
                    }
                    bundle.putParcelableArrayList(k, list)
                }
            }
        } catch (e: JSONException) {
            // Any parse error drops everything already collected and returns an empty Bundle.
            return Bundle()
        }
        return bundle
    }
}
