package http;

/**
 * An HTTP response as HttpClient fills it in: status code, status message and body. A response
 * class that HttpClient creates needs a public no-argument constructor.
 */
public interface HttpResponse {
    void setCode(int statusCode);

    void setMessage(String message);

    void setBody(String body);

    int getStatusCode();

    String getMessage();

    String getBody();

    boolean isSuccessful();

    default int getCode() {
        return getStatusCode();
    }

    default String getStatusMessage() {
        return getMessage();
    }
}
