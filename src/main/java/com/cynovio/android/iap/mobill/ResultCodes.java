/*
 * Holds shared MobillResult values and factories, all built through the private ResultBuilder.
 * Every success constant uses code 0 with its own message, so only the message tells them apart.
 * Code 8 marks a disabled app, code 9 both an invalid package and internal errors, and code 1
 * general failures. The constants are created once at class initialization and shared, while the
 * two factories build a new result with a cause on every call.
 */
package com.cynovio.android.iap.mobill;

/**
 * 기능 실행가 관련된 결과를 정의한다.
 */
abstract class ResultCodes {
    static final MobillResult SUCCESS_RESERVATION = ResultBuilder.newBuilder().setCode(0).setMessage("Purchase reservation was successful.").build();
    static final MobillResult SUCCESS_PRODUCT_DETAILS = ResultBuilder.newBuilder().setCode(0).setMessage("Product details query was successful.").build();
    static final MobillResult SUCCESS_PURCHASE_VERIFY = ResultBuilder.newBuilder().setCode(0).setMessage("Purchase verification was successful.").build();
    static final MobillResult SUCCESS_CONSUMABLE_QUERY = ResultBuilder.newBuilder().setCode(0).setMessage("Consumable purchases query was successful.").build();
    static final MobillResult SUCCESS_ACTIVATED_QUERY = ResultBuilder.newBuilder().setCode(0).setMessage("Activated purchases query was successful.").build();
    static final MobillResult SUCCESS_SUBSCRIPTION_QUERY = ResultBuilder.newBuilder().setCode(0).setMessage("Subscriptions query was successful.").build();
    static final MobillResult SUCCESS_SUBSCRIPTION_STATUS_QUERY = ResultBuilder.newBuilder().setCode(0).setMessage("Subscriptions status query was successful.").build();
    static final MobillResult SUCCESS_CONSUME = ResultBuilder.newBuilder().setCode(0).setMessage("Purchase consumption was successful.").build();
    static final MobillResult SUCCESS_STATUS_CHANGE = ResultBuilder.newBuilder().setCode(0).setMessage("Purchase status change was successful.").build();
    static final MobillResult SUCCESS_PURCHASE_STATUS_QUERY = ResultBuilder.newBuilder().setCode(0).setMessage("Purchase status query was successful.").build();
    static final MobillResult SUCCESS_RESERVATION_RESTORE = ResultBuilder.newBuilder().setCode(0).setMessage("Reservation restore was successful.").build();
    static final MobillResult APP_DISABLED = ResultBuilder.newBuilder().setCode(8).setMessage("This app is disabled.").build();
    /**
     * INVALID_PACKAGE and createInternalErrorResult share code 9, so only the message and cause
     * separate them.
     */
    static final MobillResult INVALID_PACKAGE = ResultBuilder.newBuilder().setCode(9).setMessage("The package name is invalid.").build();

    /**
     * Builds a new result with code 1 carrying the given message and cause; a null cause is passed
     * through as is.
     */
    static MobillResult createFailureResult(String message, Throwable throwable) {
        return ResultBuilder.newBuilder().setCode(1).setMessage(message).setCause(throwable).build();
    }

    /**
     * Uses code 9, the same as INVALID_PACKAGE and the default MobillResponse gives a missing
     * resultCode.
     */
    static MobillResult createInternalErrorResult(String message, Throwable throwable) {
        return ResultBuilder.newBuilder()
                .setCode(9)
                .setMessage(message)
                .setCause(throwable)
                .build();
    }

    /**
     * Fields start at 0 and null, so a result built without setCode has code 0, the same code the
     * success constants use.
     */
    private static class ResultBuilder {
        private int code;
        private String message;
        private Throwable cause;

        /**
         * Sets result code.
         *
         * @param code Result code
         * @return The builder
         */
        private ResultBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        /**
         * Sets result message.
         *
         * @param message Result message
         * @return The builder
         */
        private ResultBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the cause.
         *
         * @param cause The cause
         * @return The builder
         */
        private ResultBuilder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        /**
         * Build {@link MobillResult} object
         *
         * @return The build object
         */
        private MobillResult build() {
            // Passes the current field values and does not reset the builder, which is why each
            // constant and factory starts from newBuilder.
            return new MobillResult(code, message, cause);
        }

        /**
         * Returns the result builder.
         *
         * @return The builder
         */
        private static ResultBuilder newBuilder() {
            return new ResultBuilder();
        }
    }
}
