/*
 * Converts a MobillSubscriptionStatus into a SubscriptionStatus for the given package.
 * toSubscriptionStatus reads the raw fields and rejects missing ones by throwing shared
 * IapExceptions constants. It adds a management URL for GG records and turns the textual reference
 * status into a numeric code with toStatusCode. It then assembles the result through the builder,
 * rewrapping any JSONException from that step as an IapException.
 */
package iap.core;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;

import org.json.JSONException;

import util.TextUtil;

public abstract class SubscriptionStatusMapper {

    /*
     * Maps a reference status to a subscription status code.
     */
    private static int toStatusCode(String referenceStatus) {
        if (referenceStatus == null) {
            return IapResult.UNDEFINED_ERROR;
        }

        switch (referenceStatus) {
            case "PURCHASED":
            case "REPURCHASED":
            case "RESTARTED":
            case "RENEWED":
            case "RECOVERED":
            case "PAUSE_SCHEDULED":
                return IapResult.SUCCESS;

            case "PENDING":
            default:
                return IapResult.UNDEFINED_ERROR;
            case "PAUSED":
                return IapResult.PURCHASE_PENDING;
            case "REVOKED":
                return 12;
            case "CANCELED_SUBSCRIPTION":
                return IapResult.API_VERSION_NOT_SUPPORTED;
            case "ON_HOLD":
                return 5;
            case "IN_GRACE":
                return 6;
            case "EXPIRED":
                return 13;
        }
    }

    public static SubscriptionStatus toSubscriptionStatus(
            String packageName,
            MobillSubscriptionStatus mobillStatus
    ) throws IapException {
        String storeCode = mobillStatus.getMarketId();
        String paymentId = mobillStatus.getPaymentId();
        String paymentSequence = mobillStatus.getPaymentSeq();
        String productId = mobillStatus.getProductId();
        String productSequence = mobillStatus.getProductSeq();
        String productType = mobillStatus.getProductType();
        String userId = mobillStatus.getUserId();
        String priceCurrencyCode = mobillStatus.getCurrency();
        String accessToken = mobillStatus.getAccessToken();
        String referenceStatus = mobillStatus.getReferenceStatus();
        // The checks run in this order, so when several fields are missing the store code error is
        // thrown first. Currency code and access token are only tested for null here; an empty
        // string passes this method and reaches the SubscriptionStatus constructor's text checks.
        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.STORE_CODE_EMPTY;
        }
        if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.PAYMENT_SEQUENCE_EMPTY;
        }
        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.PRODUCT_ID_EMPTY;
        }
        if (TextUtil.isEmpty(productSequence)) {
            throw IapExceptions.PRODUCT_SEQUENCE_EMPTY;
        }
        if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.PRODUCT_TYPE_EMPTY;
        }
        if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.USER_ID_EMPTY;
        }
        if (priceCurrencyCode == null) {
            throw IapExceptions.PRICE_CURRENCY_CODE_NULL;
        }
        if (accessToken == null) {
            throw IapExceptions.ACCESS_TOKEN_NULL;
        }
        // Only GG records get a URL. storeCode is compared here ignoring case, but buildManageUrl
        // matches GG exactly, so a store code of gg ends with a null URL.
        String manageUrl = null;
        if ("GG".equalsIgnoreCase(storeCode)) {
            manageUrl = StoreUrls.buildManageUrl(
                    packageName,
                    storeCode,
                    productId
            );
        }
        // The getter calls on mobillStatus inside this chain are covered too. A null reference
        // status gives 9999 from toStatusCode and also reaches the constructor's required status
        // description check.
        try {
            return SubscriptionStatus.builder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setOriginalPaymentId(mobillStatus.getOriginalPaymentId())
                    .setPaymentSequence(paymentSequence)
                    .setProductId(productId)
                    .setProductSequence(productSequence)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(mobillStatus.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(accessToken)
                    .setPurchaseType(mobillStatus.getSpecialPurchaseType())
                    .setPurchaseTime(mobillStatus.getPurchaseTimeMillis())
                    .setExpiryTime(mobillStatus.getExpiryTimeMillis())
                    .setDeveloperPayload(mobillStatus.getDeveloperPayload())
                    .setStatusCode(toStatusCode(referenceStatus))
                    .setStatusDescription(referenceStatus)
                    .setManageUrl(manageUrl)
                    .setExtras(mobillStatus.getUnknownFields())
                    .build();
        } catch (JSONException e) {
            throw IapExceptions.fromThrowable(e);
        }
    }

}
