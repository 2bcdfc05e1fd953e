/*
 * Receives the outcome of a configuration fetch: the HTTP response, or a ConfigError.
 */
package sdk.config;

import com.cyratra.lightnetwork.protocols.http.HttpResponse;

public interface ConfigCallback {
    void onSuccess(HttpResponse response);

    void onFail(ConfigError error);
}
