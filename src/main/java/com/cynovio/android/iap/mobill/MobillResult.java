/*
 * Immutable outcome of one Mobill call. Success is decided by the code alone, so a success may
 * still carry a message or cause, and a failure may lack both.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * Outcome of a Mobill call: a result code (0 is success), its message and an optional cause.
 */
public class MobillResult {
    private final int code;
    @Nullable
    private final String message;
    @Nullable
    private final Throwable cause;

    /**
     * Package-private, so results are made only inside this package.
     */
    MobillResult(int code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * Any nonzero code counts as failure, negative ones included.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // A null message or cause prints as "null".
        return "MobillResult{code=" + code + ", message=" + message + ", cause=" + cause + "}";
    }
}
