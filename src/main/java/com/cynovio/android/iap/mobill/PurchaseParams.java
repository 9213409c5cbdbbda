package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Preconditions;

/**
 * Immutable once built. Instances come from the builder, which requires both status and token.
 */
public class PurchaseParams {
    private final String purchaseStatus;
    private final String accessToken;
    private final Map extras;

    PurchaseParams(String purchaseStatus, String accessToken, Map extras) {
        this.purchaseStatus = purchaseStatus;
        this.accessToken = accessToken;
        this.extras = extras;
    }

    /**
     * Gets a builder.
     *
     * @return Builder instance
     */
    public static PurchaseParamsBuilder builder() {
        return new PurchaseParamsBuilder();
    }

    /**
     * 엑세스 토큰 값을 반환한다.
     *
     * @return 엑세스 토큰 값
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 추가 정보 key/value 목록을 반환한다.
     *
     * @return 추가 정보 key/value 목록
     */
    public Map getExtras() {
        return extras;
    }

    /**
     * 구매 상태 값을 반환한다.
     *
     * @return 구매 상태 값
     */
    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    public static class PurchaseParamsBuilder {
        private String purchaseStatus;
        private String accessToken;
        private Map extras;

        private PurchaseParamsBuilder() {
        }

        /**
         * Builds a new {@link PurchaseParams} instance.
         *
         * @return {@code PurchaseParams} instance
         */
        public PurchaseParams build() {
            // Checked only at build time, so the setters can be called in any order. An empty
            // status or token fails here.
            Preconditions.checkNotEmpty(purchaseStatus, "Purchase status cannot be null or empty.");
            Preconditions.checkNotEmpty(accessToken, "Access token cannot be null or empty.");

            return new PurchaseParams(purchaseStatus, accessToken, extras);
        }

        /**
         * 결제 요청에 사용할 토큰 값을 설정한다.
         *
         * @param accessToken accessToken value
         * @return Builder instance
         */
        public PurchaseParamsBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * 구매 상태를 설정한다.
         *
         * @param purchaseStatus 결제 상태
         * @return Builder instance
         */
        public PurchaseParamsBuilder setPurchaseStatus(String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
            return this;
        }
    }
}
