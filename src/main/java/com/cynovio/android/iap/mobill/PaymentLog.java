package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Preconditions;

/**
 * 결제 과정에서 발생한 로그 정보 클래스
 */
public final class PaymentLog {
    /**
     * Immutable once built. Instances come only from PaymentLogBuilder, since the constructor is
     * private.
     */
    private final String marketId;
    private final String category;
    private final String status;
    private final String paymentSeq;
    private final String stepCode;
    private final String message;
    private final String payload;
    private final String receipt;
    private final long occurredTimeMillis;
    /**
     * PaymentLogRequest sends these entries as HTTP headers, not in the body.
     */
    private final Map extras;

    /**
     * 결제 로그 빌더를 반환한다.
     *
     * @return 결제 로그 빌더
     */
    public static PaymentLogBuilder newBuilder() {
        return new PaymentLogBuilder();
    }

    /**
     * 개발사의 로그 분류 값을 반환한다.
     *
     * @return 개발사의 로그 분류 값
     */
    public String getCategory() {
        return category;
    }

    /**
     * 확장 필드를 반환한다.
     *
     * @return 확장 필드
     */
    public Map getExtras() {
        return extras;
    }

    /**
     * 로그 메시지를 반환한다.
     *
     * @return 로그 메시지
     */
    public String getMessage() {
        return message;
    }

    /**
     * 로그가 발생한 시간을 반환한다.
     *
     * @return 로그가 발생한 시간
     */
    public long getOccurredTimeMillis() {
        return occurredTimeMillis;
    }

    /**
     * 로그에 대한 부가 정보를 반환한다.
     *
     * @return 부가 정보
     */
    public String getPayload() {
        return payload;
    }

    /**
     * 결제의 일련번호를 반환한다.
     *
     * @return 결제의 일련번호
     */
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * 영수증을 반환한다.
     *
     * @return 영수증
     */
    public String getReceipt() {
        return receipt;
    }

    /**
     * 결제의 상태를 반환한다.
     *
     * @return 결제의 상태
     */
    public String getStatus() {
        return status;
    }

    /**
     * 로그의 단계 코드를 반환한다.
     *
     * @return 단계 코드
     */
    public String getStepCode() {
        return stepCode;
    }

    /**
     * 결제에 사용된 스토어 ID를 반환한다.
     *
     * @return 결제에 사용된 스토어 ID
     */
    public String getMarketId() {
        return marketId;
    }

    /**
     * Private, so build() and its required-field checks cannot be bypassed.
     */
    private PaymentLog(String marketId, String category, String status, String paymentSeq, String stepCode, String message, String payload, String receipt, long occurredTimeMillis, Map extras) {
        this.marketId = marketId;
        this.category = category;
        this.status = status;
        this.paymentSeq = paymentSeq;
        this.stepCode = stepCode;
        this.message = message;
        this.payload = payload;
        this.receipt = receipt;
        this.occurredTimeMillis = occurredTimeMillis;
        this.extras = extras;
    }

    /**
     * Setters return the builder for chaining. Nothing is validated until build().
     */
    public static class PaymentLogBuilder {
        private String marketId;
        private String category;
        private String status;
        private String paymentSeq;
        private String stepCode;
        private String message;
        private String payload;
        private String receipt;
        /**
         * Boxed so that an unset time stays null and build() can reject it.
         * setOccurredTimeMillis(0) still counts as set.
         */
        private Long occurredTimeMillis;
        private Map extras;

        /**
         * Builds new {@code PaymentLog}.
         *
         * @return {@code PaymentLog}
         */
        public PaymentLog build() {
            // marketId, category, paymentSeq, stepCode, message and the occurred time are
            // required. status, payload and receipt may stay unset.
            Preconditions.checkStringNotNull(marketId, "Store code cannot be null.");
            Preconditions.checkStringNotNull(category, "Category cannot be null.");
            Preconditions.checkStringNotNull(paymentSeq, "Payment sequence cannot be null.");
            Preconditions.checkStringNotNull(stepCode, "Step code cannot be null.");
            Preconditions.checkStringNotNull(message, "Message cannot be null.");
            // This check keeps the auto-unboxing in the constructor call below from hitting a
            // null.
            Preconditions.checkNotNull(occurredTimeMillis, "Occurred time cannot be null");
            return new PaymentLog(marketId, category, status, paymentSeq, stepCode, message, payload, receipt, occurredTimeMillis, extras);
        }

        /**
         * 개발사의 로그 분류 값을 설정한다.
         *
         * @param category 개발사의 로그 분류 값
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        /**
         * 로그 메시지를 설정한다.
         *
         * @param message 로그 메시지
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 로그 발생 시간을 밀리초로 설정한다.
         *
         * @param occurredTimeMillis 로그 발생 시간(밀리초)
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setOccurredTimeMillis(long occurredTimeMillis) {
            this.occurredTimeMillis = occurredTimeMillis;
            return this;
        }

        /**
         * 결제 일련번호를 설정한다.
         *
         * @param paymentSeq 결제 일련번호
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setPaymentSeq(String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * 영수증을 설정한다.
         *
         * @param receipt 영수증
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setReceipt(String receipt) {
            this.receipt = receipt;
            return this;
        }

        /**
         * 결제 상태를 설정한다.
         *
         * @param status 결제 상태
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * 로그의 단계 코드를 설정한다.
         *
         * @param stepCode 단계 코드
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setStepCode(String stepCode) {
            this.stepCode = stepCode;
            return this;
        }

        /**
         * 결제에 사용된 스토어 ID를 설정한다.
         *
         * @param marketId 결제에 사용된 스토어 ID
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setMarketId(String marketId) {
            this.marketId = marketId;
            return this;
        }

        /**
         * 확장 필드를 설정한다.
         *
         * @param extras 확장 필드
         * @return {@link PaymentLogBuilder}
         */
        public PaymentLogBuilder setExtras(Map extras) {
            this.extras = extras;
            return this;
        }
    }
}
