package http;

/**
 * A plain HTTP response holder: the HTTP client fills in status code, status message and body,
 * and subclasses parse the body.
 */
public abstract class HttpResponseBase implements HttpResponse {
    private int statusCode;
    private String message;
    private String body;

    public void setCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The response body, or null when the server sent none or the status was not 200.
     */
    public String getBody() {
        return body;
    }

    /**
     * Whether the status code is 2xx.
     */
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }
}
