/*
 * Factory for the HttpRequest objects used by the push API client; every method routes through
 * buildRequest with the same JSON content headers.
 */
package push;

import com.cynovio.android.push.api.PushApiException;

import java.net.MalformedURLException;

import http.HttpRequest;
import http.HttpRequestBuilder;

abstract class HttpRequests {

    static HttpRequest delete(String url) throws PushApiException {
        return buildRequest(url, "DELETE", null);
    }

    static HttpRequest get(String url) throws PushApiException {
        return buildRequest(url, "GET", null);
    }

    private static HttpRequest buildRequest(String url, String method, String body) throws PushApiException {
        try {
            // Each request gets the same Content-Type and charset headers whatever its method.
            final HttpRequestBuilder.Builder builder = HttpRequestBuilder.builder()
                    .header("Content-Type", "application/json")
                    .header("charset", "UTF-8")
                    .method(method)
                    .url(url);
            // GET and DELETE pass a null body, so only POST requests carry one.
            if (body != null) {
                builder.body(body);
            }
            return builder.build();
        } catch (MalformedURLException e) {
            throw new PushApiException(-6, "Failed to create HttpRequest", e);
        }
    }

    static HttpRequest post(String url, String json) throws PushApiException {
        return buildRequest(url, "POST", json);
    }
}
