/*
 * Receives one ad's JSON data on success, or an integer error code.
 */
package app.ads2;

import org.json.JSONObject;

public interface AdListener {
	void onSuccess(JSONObject ad);
	void onError(int errCode);
}
