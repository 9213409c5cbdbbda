package core;

/**
 * Receives the result of a push operation, with the token on success (null otherwise).
 */
public interface TokenUnregisterCallback {
    void onResult(ToastPushResult result, String token);
}
