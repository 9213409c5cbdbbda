package core;

/**
 * Receives the result of a push operation, with the registration on success (null otherwise).
 */
public interface TokenRegisterCallback {
    void onResult(ToastPushResult result, RegistrationParams registration);
}
