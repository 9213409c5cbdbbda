package com.cynovio.android.iap.mobill;

/**
 * The trace error a failed Mobill response carries (its "result.traceError" code and message);
 * it becomes the cause of the MobillException thrown for that response.
 */
public class MobillTraceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    MobillTraceException(int errorCode, String errorMessage) {
        super(errorCode + ":" + errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
