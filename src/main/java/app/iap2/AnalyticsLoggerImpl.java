/*
 * Turns purchase-flow events into flat key/value maps and passes each one to the SDK logger. The
 * four public calls all end in logResult: log and logPurchase log at DEBUG with no exception,
 * while logError and logErrorWithPurchase log at ERROR. logResult merges the maps in a fixed order
 * (result, exception, user, call names, configuration), so a later map overwrites an earlier key
 * of the same name. Most static helpers treat a null input as absent and add no keys for it.
 */
package app.iap2;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;

import app.billing2.ProductUtils;
import app.iap.IapSdkLogger;
import app.logger.LogLevel;
import iap.core.IapProduct;
import iap.core.IapPurchase;
import iap.core.IapResult;
import core.ReservedPurchase;
import iap.core.SubscriptionStatus;
import util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call builds one map from the result, the error, the user, the call names and the billing
 * configuration. It then sends that map as a single "cynovio-iap" log.
 */
class AnalyticsLoggerImpl extends AnalyticsLogger {
    /**
     * Read by configToMap on every log call, so the configuration keys reflect the client's values
     * at that moment.
     */
    private final GoogleIapClient billingConfig;
    /**
     * Receives every record; the two-argument constructor lets a different logger instance be
     * supplied instead of the shared one.
     */
    private final IapSdkLogger analytics;

    /**
     * Uses the logger returned by IapSdkLogger.getInstance for the client's context.
     */
    AnalyticsLoggerImpl(GoogleIapClient billingConfig) {
        this(IapSdkLogger.getInstance(billingConfig.getContext()), billingConfig);
    }

    AnalyticsLoggerImpl(IapSdkLogger analytics, GoogleIapClient billingConfig) {
        this.analytics = analytics;
        this.billingConfig = billingConfig;
    }


    /**
     * Any value other than PURCHASED or PENDING, including UNSPECIFIED_STATE itself, is logged as
     * "UNSPECIFIED_STATE".
     */
    private static String stateName(int state) {
        switch (state) {
            case Purchase.PurchaseState.PURCHASED: {
                return "PURCHASED";
            }
            case Purchase.PurchaseState.PENDING: {
                return "PENDING";
            }

            case Purchase.PurchaseState.UNSPECIFIED_STATE:
            default: {
                return "UNSPECIFIED_STATE";
            }
        }
    }

    /**
     * A null list returns null, so resultToMap leaves out the "products" key, while an empty list
     * gives "[]". On a JSONException the exception message replaces the array, so building the log
     * does not fail here.
     */
    static String productsToJson(List productDetails) {
        if (productDetails == null) {
            return null;
        }

        try {
            JSONArray array = new JSONArray();
            Iterator iterator = productDetails.iterator();
            while (iterator.hasNext()) {
                IapProduct productDetail = (IapProduct) iterator.next();
                JSONObject jsonObject = productDetailToJson(productDetail);
                array.put(jsonObject);
            }

            return array.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    static Map purchaseToMap(Purchase purchase) {
        Map map = new HashMap();
        if (purchase == null) {
            return map;
        }

        List productIds = purchase.e();
        String paymentId = purchase.c();

        // Only the first entry of productIds is logged, under "productID"; an empty list adds no
        // key.
        if (!productIds.isEmpty()) {
            map.put("productID", productIds.get(0));
        }

        if (!StringUtils.isEmpty(paymentId)) {
            map.put("paymentID", paymentId);
        }

        map.put("isPromotion", ProductUtils.isPurchasedOrder(purchase));
        map.put("purchaseState", stateName(purchase.f()));

        String receipt;
        try {
            // toString(2) indents by two spaces; if the text does not parse as a JSON object, the
            // parser's message is logged in place of the receipt.
            receipt = new JSONObject(purchase.d()).toString(2);
        } catch (JSONException e) {
            receipt = e.getMessage();
        }
        map.put("txtReceipt", StringUtils.toLogValue(receipt));

        AccountIdentifiers accountIdentifiers = purchase.a();
        if (accountIdentifiers != null) {
            String profileId = accountIdentifiers.b();
            if (!StringUtils.isEmpty(profileId)) {
                // If the value does not decode as a profile, the catch leaves the raw string, and
                // that raw string is logged.
                try {
                    profileId = IapProfile.fromBase64(profileId).toJsonString();
                } catch (JSONException | IllegalArgumentException ignore) {
                }
                map.put("txtProfileId", StringUtils.toLogValue(profileId));
            }
        }

        String developerPayload = purchase.b();
        if (!TextUtils.isEmpty(developerPayload)) {
            try {
                // The payload is decoded as Base64 without line wrapping, then parsed as a JSON
                // object; if either step fails, the original string is logged unchanged.
                byte[] data = Base64.decode(developerPayload, Base64.NO_WRAP);
                developerPayload = new JSONObject(new String(data)).toString(2);
            } catch (IllegalArgumentException | JSONException ignore) {
            }
            map.put("developerPayload", developerPayload);
        }

        return map;
    }

    /**
     * Logs the top-level result code and message. When the cause is a MobillException or a
     * BillingException, it also logs that cause's own code and message as detailErrorCode and
     * detailErrorMessage. "source" names which kind of cause it was, for example "MOBILL" for a
     * MobillException, and stays "SDK" when there is no cause or the cause is of another type.
     */
    static Map exceptionToMap(IapException exception) {
        Map map = new HashMap();
        if (exception == null) {
            return map;
        }

        IapResult result = exception.getResult();
        String domain = "SDK";
        map.put("errorCode", result.getCode());
        map.put("errorMessage", result.getMessage());
        map.put("txtStackTrace", Log.getStackTraceString(exception));
        Throwable cause = result.getCause();
        if (cause != null) {
            if (cause instanceof MobillException) {
                MobillResult mobillResult = ((MobillException) cause).getResult();
                domain = "MOBILL";
                map.put("detailErrorCode", mobillResult.getCode());
                map.put("detailErrorMessage", StringUtils.toLogValue(mobillResult.getMessage()));
            } else if (cause instanceof BillingException) {
                BillingResult billingResult = ((BillingException) cause).getResult();
                domain = "GOOGLE";
                map.put("detailErrorCode", billingResult.c());
                map.put("detailErrorMessage", StringUtils.toLogValue(billingResult.a()));
            }
        }
        map.put("source", domain);
        return map;
    }

    static Map userToMap(IapAccount user) {
        Map map = new HashMap();
        String userId = user != null ? user.getAccountId() : "";
        String securedUserId = user != null ? user.getObfuscatedAccountId() : "";
        map.put("userID", userId);
        map.put("obfuscatedAccountId", securedUserId);
        return map;
    }

    /**
     * Only paymentID and txtPurchase go through StringUtils.toLogValue; the other values are
     * stored as returned.
     */
    static Map productToMap(IapPurchase product) {
        Map map = new HashMap();
        if (product == null) {
            return map;
        }

        map.put("productType", product.getProductType());
        map.put("productID", product.getProductId());
        map.put("productSeq", product.getProductSeq());
        map.put("paymentID", StringUtils.toLogValue(product.getPaymentId()));
        map.put("paymentSeq", product.getPaymentSeq());
        map.put("isPromotion", ProductUtils.isPromotion(product));
        map.put("txtPurchase", StringUtils.toLogValue(product.getPurchaseText()));
        return map;
    }

    /**
     * The reservation text goes through toLogValue; the ids and type are stored as returned.
     */
    static Map reservationToMap(ReservedPurchase reservation) {
        Map map = new HashMap();
        if (reservation == null) {
            return map;
        }

        map.put("productType", reservation.getProductType());
        map.put("productID", reservation.getProductId());
        map.put("paymentSeq", reservation.getPaymentSeq());
        map.put("txtReservation", StringUtils.toLogValue(reservation.getReservationText()));
        return map;
    }

    /**
     * Merge order settles shared keys. productToMap, purchaseToMap, reservationToMap and
     * productDetailToMap can all write productID, and the later one wins; getProductId, when
     * non-null, then overrides them all. Example: with a purchase for "a" and a product detail for
     * "b", productID ends as "b" unless productId is set. productType, paymentID and isPromotion
     * are overwritten the same way.
     */
    private static Map resultToMap(PurchaseResult result) {
        Map map = new HashMap();
        if (result == null) {
            return map;
        }

        map.putAll(productToMap(result.getPurchase()));
        map.putAll(purchaseToMap(result.getBillingPurchase()));
        map.putAll(reservationToMap(result.getReservation()));
        map.putAll(productDetailToMap(result.getProductDetail()));

        String productId = result.getProductId();
        if (productId != null) {
            map.put("productID", productId);
        }

        // The list helpers return null only for a null list, so a missing list adds no key, while
        // an empty list still adds "[]".
        String products = productsToJson(result.getProducts());
        if (products != null) {
            map.put("products", products);
        }

        String invalidProducts = invalidProductsToJson(result.getInvalidProducts());
        if (invalidProducts != null) {
            map.put("invalidProducts", invalidProducts);
        }

        String purchases = purchasesToJson(result.getPurchases());
        if (purchases != null) {
            map.put("txtPurchases", purchases);
        }

        String subscriptions = subscriptionsToJson(result.getSubscriptionStatuses());
        if (subscriptions != null) {
            map.put("txtSubscriptionsStatus", subscriptions);
        }

        return map;
    }

    /**
     * putOpt skips null values, so an entry whose productType is null, for instance, simply lacks
     * that key.
     */
    private static JSONObject productDetailToJson(IapProduct productDetail) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("productType", productDetail.getProductType())
                .putOpt("productSeq", productDetail.getProductSeq())
                .putOpt("productId", productDetail.getProductId());
        return jsonObject;
    }

    /**
     * A copy of the result map is the base, and the exception, user, call names and configuration
     * are layered on top. With a null result and a null exception, the record holds only the user
     * keys, action, task and the configuration keys. Each call sends exactly one record under a
     * fixed tag at the given level.
     */
    private void logResult(LogLevel loglevel, String task, String action, String message, IapAccount user, IapException exception, PurchaseResult purchaseResult) {
        Map ext = new HashMap(resultToMap(purchaseResult));
        ext.putAll(exceptionToMap(exception));
        ext.putAll(userToMap(user));
        ext.put("action", action);
        ext.put("task", task);
        // Added last, so appKey, serviceZone, storeCode and billingLibraryVersion cannot be
        // shadowed by result or exception fields.
        ext.putAll(configToMap(billingConfig));
        this.analytics.log("cynovio-iap", loglevel, message, ext);
    }

    /**
     * Builds the same array shape as productsToJson (productType, productSeq and productId for
     * each entry). A null list gives null, and a JSON error gives the exception message.
     */
    static String invalidProductsToJson(List productDetails) {
        if (productDetails == null) {
            return null;
        }

        try {
            JSONArray array = new JSONArray();
            Iterator iterator = productDetails.iterator();
            while (iterator.hasNext()) {
                IapProduct productDetail = (IapProduct) iterator.next();
                JSONObject jsonObject = productDetailToJson(productDetail);
                array.put(jsonObject);
            }

            return array.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    /**
     * Needs a non-null client with a non-null service zone, because getServiceZone() is
     * dereferenced without a check.
     */
    static Map configToMap(GoogleIapClient billingConfig) {
        Map map = new HashMap();
        map.put("appKey", billingConfig.getAppKey());
        map.put("serviceZone", billingConfig.getServiceZone().getServiceZone());
        map.put("storeCode", billingConfig.getStoreCode());
        map.put("billingLibraryVersion", billingConfig.getBillingLibraryVersion());
        return map;
    }

    /**
     * Also records productActivated, which productDetailToJson leaves out of the JSON form.
     */
    static Map productDetailToMap(IapProduct productDetail) {
        final Map map = new HashMap();
        if (productDetail == null) {
            return map;
        }

        map.put("productType", productDetail.getProductType());
        map.put("productID", productDetail.getProductId());
        map.put("productSeq", productDetail.getProductSeq());
        map.put("productActivated", productDetail.isProductActivated());
        return map;
    }

    /**
     * Each element must be an IapPurchase and becomes {productId, paymentId, originalPaymentId},
     * with null values omitted. Unlike productToMap, paymentId here is not passed through
     * toLogValue.
     */
    static String purchasesToJson(List purchases) {
        if (purchases == null) {
            return null;
        }

        try {
            JSONArray array = new JSONArray();
            Iterator iterator = purchases.iterator();
            while (iterator.hasNext()) {
                IapPurchase purchase = (IapPurchase) iterator.next();
                JSONObject jsonObject = new JSONObject();

                jsonObject.putOpt("productId", purchase.getProductId())
                        .putOpt("paymentId", purchase.getPaymentId())
                        .putOpt("originalPaymentId", purchase.getOriginalPaymentId());

                array.put(jsonObject);
            }

            return array.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    /**
     * Each element must be a SubscriptionStatus. Its ids, status code and description go into one
     * object, with nulls omitted by putOpt.
     */
    static String subscriptionsToJson(List subscriptionStatuses) {
        if (subscriptionStatuses == null) {
            return null;
        }

        try {
            JSONArray array = new JSONArray();
            Iterator iterator = subscriptionStatuses.iterator();
            while (iterator.hasNext()) {
                SubscriptionStatus subscriptionStatus = (SubscriptionStatus) iterator.next();
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("productId", subscriptionStatus.getProductId())
                        .putOpt("paymentId", subscriptionStatus.getPaymentId())
                        .putOpt("statusCode", subscriptionStatus.getStatusCode())
                        .putOpt("statusDescription", subscriptionStatus.getStatusDescription());
                array.put(jsonObject);
            }

            return array.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    /**
     * Passes a null result, so the DEBUG record carries only the user, the call names and the
     * configuration.
     */
    @Override
    public void log(String task, String action, String message, IapAccount user) {
        logPurchase(task, action, message, user, null);
    }

    /**
     * Passes a null result, so only the exception, user, call names and configuration are logged
     * at ERROR.
     */
    @Override
    public void logError(String task, String action, String message, IapAccount user, IapException exception) {
        logErrorWithPurchase(task, action, message, user, exception, null);
    }

    @Override
    public void logErrorWithPurchase(String task, String action, String message, IapAccount user, IapException exception, PurchaseResult purchaseResult) {
        logResult(LogLevel.ERROR, task, action, message, user, exception, purchaseResult);
    }

    /**
     * Passes a null exception, so no error keys appear and "source" is absent.
     */
    @Override
    public void logPurchase(String task, String action, String message, IapAccount user, PurchaseResult purchaseResult) {
        logResult(LogLevel.DEBUG, task, action, message, user,null, purchaseResult);
    }
}
