package core;

/**
 * Outcome of a push operation: code 0 is success; 100 not initialized, 101 provider (token) error,
 * 102 no user id, 103 unsupported push type, 104 push server error, 105 token not registered.
 */
public class ToastPushResult {
    public static final int SUCCESS = 0;

    private final int code;
    private final String message;
    private final Throwable cause;

    public ToastPushResult(int code, String message) {
        this(code, message, null);
    }

    public ToastPushResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static ToastPushResult success() {
        return new ToastPushResult(SUCCESS, "Success");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isFailure() {
        return code != SUCCESS;
    }

    @Override
    public String toString() {
        return "ToastPushResult{code=" + code + ", message='" + message + "', cause=" + cause + '}';
    }
}
