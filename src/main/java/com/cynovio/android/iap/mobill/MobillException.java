package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * Mobill 에서 발생하는 Exception 을 감싸고 있는 Exception 클래스.
 */
public class MobillException extends Exception {
    private static final long serialVersionUID = 3909623645210498193L;

    @NonNull
    private final MobillResult mResult;

    public MobillException(@NonNull MobillResult result) {
        // The message is code:message, and the result's cause becomes the exception's cause.
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    /**
     * {@link MobillException} 의 원인이 되는 {@link MobillResult} 정보를 획득한다.
     *
     * @return Mobill Result.
     */
    public MobillResult getResult() {
        return mResult;
    }

    /**
     * Package-private shortcuts that build the result from a code, a message and an optional
     * cause.
     */
    MobillException(int errorCode, String errorMessage, Throwable cause) {
        this(new MobillResult(errorCode, errorMessage, cause));
    }

    MobillException(int errorCode, String errorMessage) {
        this(new MobillResult(errorCode, errorMessage, null));
    }
}
