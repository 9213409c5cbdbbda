package http;

import java.net.URL;
import java.util.Map;

/**
 * An HTTP request for HttpClient: where, how, with which headers and body. Timeouts are in
 * milliseconds (0 for none); a null body sends none.
 */
public interface HttpRequest {
    URL getUrl();

    String getMethod();

    Map<String, String> getHeaders();

    int getConnectTimeout();

    int getReadTimeout();

    String getBody();
}
