/*
 * Callback that receives either a loaded ad's JSON result or an integer error code.
 */
package misadex;

import org.json.JSONObject;

public interface AdListener {

	void onLoaded(JSONObject result);
	void onError(int errorCode);
}
