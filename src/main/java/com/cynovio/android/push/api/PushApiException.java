package com.cynovio.android.push.api;

/**
 * Checked exception; unlike CynoVioPushException the code is not prefixed to the message. cause
 * may be null.
 */
public class PushApiException extends Exception {

    private final int mCode;

    public PushApiException(int code, String message) {
        this(code, message, null);
    }

    public PushApiException(int code, String message, Throwable cause) {
        super(
                message,
                cause
        );
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

}
