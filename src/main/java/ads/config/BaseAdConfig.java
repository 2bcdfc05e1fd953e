/*
 * Shared defaults: interval 20, count 0, and the raw JSON once a subclass sets it.
 */
package ads.config;

import org.json.JSONObject;

public abstract class BaseAdConfig {
    public int interval = 20;
    public int count = 0;
    public JSONObject json ;
}
