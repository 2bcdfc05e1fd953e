/*
 * Copies the status code, body text and headers out of an OkHttp response so they stay readable
 * after the body has been consumed.
 */
package net.jalvovia;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpResponse2 {
    public int statusCode;
    public String bodyText;
    public Headers headers;

    public HttpResponse2(int statusCode, String bodyText, Headers headers) {
        this.statusCode = statusCode;
        this.bodyText = bodyText;
        this.headers = headers;
    }

    public static HttpResponse2 fromResponse(Response response) throws IOException {
        // string reads the whole body into memory and closes it, so the body of that Response
        // cannot be read again.
        String bodyText = response.body() == null ? null : response.body().string();
        return new HttpResponse2(response.code(), bodyText, response.headers());
    }

    public String body() {
        return bodyText;
    }

    public int code() {
        return statusCode;
    }

    public String header(String k) {
        return headers.get(k);
    }

}
