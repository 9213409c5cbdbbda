/*
 * Builds HttpRequest objects for the push API calls, with one static factory per HTTP method, all
 * going through buildRequest. Every request carries the same JSON content-type, charset and app
 * key headers.
 */
package app.push2;

import com.cynovio.android.push.api.PushApiException;

import java.net.MalformedURLException;

import http.HttpRequest;
import http.HttpRequestBuilder;

abstract class HttpRequests {
    static HttpRequest get(String url, String appKey) throws PushApiException {
        return buildRequest(url, "GET", appKey, null);
    }

    static HttpRequest put(String url, String appKey, String body) throws PushApiException {
        return buildRequest(url, "PUT", appKey, body);
    }

    static HttpRequest post(String url, String appKey, String body) throws PushApiException {
        return buildRequest(url, "POST", appKey, body);
    }

    static HttpRequest delete(String url, String appKey) throws PushApiException {
        return buildRequest(url, "DELETE", appKey, null);
    }

    private static HttpRequest buildRequest(String url, String method, String appKey, String body) throws PushApiException {
        try {
            HttpRequestBuilder.Builder builder = HttpRequestBuilder.builder().header("Content-Type", "application/json").header("charset", "UTF-8").header("X-NC-APP-KEY", appKey).method(method).url(url);
            // GET and DELETE pass a null body, so only PUT and POST set one.
            if (body != null) {
                builder.body(body);
            }
            return builder.build();
        } catch (MalformedURLException e) {
            // Code -6 marks a malformed URL, beside the -4 for HTTP failures and the -5 for JSON
            // errors used elsewhere in this package.
            throw new PushApiException(-6, "Failed to create HttpRequest", e);
        }
    }
}
