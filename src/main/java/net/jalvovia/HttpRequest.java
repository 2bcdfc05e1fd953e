/*
 * Builds and runs one blocking OkHttp call from a method, a URL, query parameters, headers and
 * optional multipart form parts. Callers chain header and part calls and then call execute, which
 * turns the collected state into a Request and wraps the Response in HttpResponse2. All instances
 * share one client.
 */
package net.jalvovia;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {

    /**
     * Shared client that limits each whole call to 10 seconds.
     */
    public static final OkHttpClient client = new OkHttpClient().newBuilder()
            .callTimeout(10 * 1000, TimeUnit.MILLISECONDS)
            .build();

    public final HttpMethod method;
    public final String url;
    public final Map<String, String> queryParams;
    public final Map<String, String> headers;
    public MultipartBody.Builder multipartBuilder = null;

    public HttpRequest(HttpMethod method, String url, Map<String, String> queryParams) {
        this.method = method;
        this.url = url;
        this.queryParams = queryParams;
        this.headers = new HashMap<>();
    }

    public final Request buildRequest() {
        final Request.Builder builder = new Request.Builder()
                .cacheControl(new CacheControl.Builder()
                        .noCache()
                        .build());
        // HttpUrl.parse returns null for a URL that is not a valid http or https URL. Query values
        // are added as already encoded, so callers must percent-encode them.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            httpUrlBuilder = httpUrlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder builder1 = builder.url(httpUrlBuilder.build());
        // Each map entry sets one header and replaces any header with the same name.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder1 = builder1.header(entry.getKey(), entry.getValue());
        }
        RequestBody requestBody = null;
        if (multipartBuilder != null) {
            requestBody = multipartBuilder.build();
        }
        // OkHttp rejects a body on GET and a missing body on POST or PUT. A GET therefore needs no
        // parts, and a POST or PUT needs at least one.
        builder1 = builder1.method(method.name(), requestBody);
        return builder1.build();
    }

    public final MultipartBody.Builder ensureMultipartBuilder() {
        if (multipartBuilder == null) {
            multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
        }
        return multipartBuilder;
    }

    public String method() {
        return method.name();
    }

    /**
     * Blocks the calling thread until the response arrives; network failures and timeouts surface
     * as IOException.
     */
    public HttpResponse2 execute() throws IOException {
        Request request = buildRequest();
        Response response = client.newCall(request).execute();
        return HttpResponse2.fromResponse(response);
    }

    /**
     * The first part call creates the form builder, and later calls add to it.
     */
    public HttpRequest part(String name, String value) {
        multipartBuilder = ensureMultipartBuilder().addFormDataPart(name, value);
        return this;
    }

    public HttpRequest part(String name, String filename, String contentType, File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), file);
        multipartBuilder = ensureMultipartBuilder().addFormDataPart(name, filename, requestBody);
        return this;
    }

    public HttpRequest header(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public HttpRequest header(Map.Entry<String, String> entry) {
        return header(entry.getKey(), entry.getValue());
    }
}
