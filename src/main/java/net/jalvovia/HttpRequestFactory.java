/*
 * Creates HttpRequest instances; the two-argument form passes an empty map, so the request gets no
 * query parameters.
 */
package net.jalvovia;

import java.util.Collections;
import java.util.Map;

public class HttpRequestFactory {

    public HttpRequest buildHttpRequest(HttpMethod method, String url) {
        return buildHttpRequest(method, url, Collections.emptyMap());
    }

    public HttpRequest buildHttpRequest(HttpMethod method, String url, Map<String, String> args) {
        return new HttpRequest(method, url, args);
    }

}
