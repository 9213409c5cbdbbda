package http;

import com.cynovio.android.http.LoggingHttpClient;

import java.io.IOException;
import java.lang.reflect.Modifier;

/**
 * Runs one HTTP request on the calling (worker) thread and hands back the response. Connecting,
 * sending and reading fail with the IOException types of LoggingHttpClient.
 */
public final class HttpClient {

    /**
     * The response class used when the caller asks for the HttpResponse interface itself (or any
     * class that cannot be created).
     */
    public static final class BasicHttpResponse extends HttpResponseBase {
        public BasicHttpResponse() {
        }
    }

    private HttpClient() {
    }

    public static HttpResponse execute(HttpRequest request) throws IOException {
        return execute(request, BasicHttpResponse.class);
    }

    public static HttpResponse execute(HttpRequest request, Class<? extends HttpResponse> responseType) throws IOException {
        Class<? extends HttpResponse> type = responseType;
        if (type == null || type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
            type = BasicHttpResponse.class;
        }
        return LoggingHttpClient.execute(request, type);
    }
}
