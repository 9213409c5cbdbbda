/*
 * Wraps a GoogleIapClient with the checks, logging and error handling shared by the concrete IAP
 * tasks, which call these helpers in sequence from their own call methods. A purchase typically
 * runs the user-id check, product query and validation, store details, reservation and
 * billing-flow launch, then later verification, status change and acknowledge or consume. Each
 * step either logs a success and returns, or logs the failure to the analytics logger (and usually
 * to IapLogger) and rethrows the same IapException. Step results are also written as payment logs
 * on the client, and those helpers catch their own IapExceptions so a failed log entry does not
 * abort the calling step.
 */
package app.iap.task;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.mobill.PaymentLog;
import com.cynovio.android.iap.mobill.ProductDetailsQuery;
import com.cynovio.android.iap.mobill.PurchaseParams;
import com.cynovio.android.iap.mobill.PurchaseReservation;
import com.cynovio.android.iap.mobill.SubscriptionStatusQuery;
import com.cynovio.android.iap.mobill.UserContext;
import com.cynovio.android.iap.mobill.UserInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import app.billing.StoreUtils;
import app.billing2.ProductUtils;
import app.iap2.AnalyticsLogger;
import app.iap2.PurchaseResult;
import util.StringUtils;
import core.StoreClient;
import iap.core.IapClient;
import iap.core.IapExceptions;
import iap.core.IapLogger;
import iap.core.IapResult;
import iap.core.IapTask;
import iap.core.IapProduct;
import iap.core.IapPurchase;
import core.ReservedPurchase;
import transaction.ExtendedTransaction;
import transaction.PurchaseTransaction;
import transaction.StandardTransaction;
import transaction.TransactionBuilder;

abstract class GoogleIapTask extends IapTask {
    /**
     * Every store and backend call in this class goes through this one client.
     */
    private final GoogleIapClient billingClient;
    private final AnalyticsLogger eventLogger;
    /**
     * Tags every analytics event sent through the helpers below.
     */
    private final String taskName;
    /**
     * May be null; getUser and getCheckedUserId turn a null account into userIdNotRegistered,
     * while the logging helpers pass it on as is.
     */
    private final IapAccount user;

    /**
     * Inner (non-static) class so it can hand the enclosing task's client and account to the new
     * task, which is tagged REPROCESS_LEGACY_PURCHASES.
     */
    class LegacyTaskFactory {
        IapTask createReprocessLegacyTask() {
            return new ReprocessLegacyPurchasesTask(billingClient, "REPROCESS_LEGACY_PURCHASES", user);
        }
    }

    GoogleIapTask(GoogleIapClient googleIapClient, String str, IapAccount iapAccount, AnalyticsLogger analyticsLogger) {
        this.billingClient = googleIapClient;
        this.taskName = str;
        this.user = iapAccount;
        this.eventLogger = analyticsLogger;
    }

    /**
     * Builds the default analytics logger from the same client; the four-argument form lets a
     * caller supply its own.
     */
    GoogleIapTask(GoogleIapClient googleIapClient, String str, IapAccount iapAccount) {
        this(googleIapClient, str, iapAccount, AnalyticsLogger.create(googleIapClient));
    }

    /**
     * Connects asynchronously. The listener receives the raw IapResult in both cases, after any
     * failure has been recorded under SETUP, so callers must check isSuccess themselves.
     */
    void setupBilling(final IapClient.ResultListener resultListener) {
        this.billingClient.startConnection(new StoreClient.ConnectionCallback() {
            @Override
            public void onConnectionResult(IapResult iapResult) {
                if (iapResult.isSuccess()) {
                    IapLogger.debug("GoogleIapTask", "Billing setup was successful.");
                } else {
                    IapLogger.error("GoogleIapTask", "Failed to billing setup: " + iapResult);
                    IapException iapException = new IapException(iapResult);
                    GoogleIapTask.this.logFailure("SETUP", iapException);
                }
                resultListener.onResult(iapResult);
            }
        });
    }

    /**
     * Runs the user-id check only for its logging and throwing; the id itself is discarded.
     */
    void ensureUserId() throws IapException {
        getCheckedUserId();
    }

    /**
     * Returns the account id, or logs CHECK_USER_ID and throws the shared userIdNotRegistered
     * exception when StringUtils.isBlank rejects it; a null account yields a null id here, which
     * goes to the same check.
     */
    String getCheckedUserId() throws IapException {
        String currentUserId = getCurrentUserId();
        if (!StringUtils.isBlank(currentUserId)) {
            return currentUserId;
        }
        IapException iapException = IapExceptions.userIdNotRegistered;
        logFailure("CHECK_USER_ID", iapException);
        throw iapException;
    }

    /**
     * Checks only that an account exists, not that its id is set; use getCheckedUserId when the id
     * matters.
     */
    IapAccount getUser() throws IapException {
        IapAccount iapAccount = this.user;
        if (iapAccount != null) {
            return iapAccount;
        }
        IapException iapException = IapExceptions.userIdNotRegistered;
        logFailure("CHECK_USER_ID", iapException);
        throw iapException;
    }

    private String getCurrentUserId() {
        IapAccount iapAccount = this.user;
        return iapAccount != null ? iapAccount.getAccountId() : null;
    }

    /**
     * Accepts the string only if the client lists it as a known product type; otherwise logs
     * CHECK_PRODUCT and throws invalidProductId carrying that string.
     */
    void validateProductId(String str) throws IapException {
        if (isValidProduct(str)) {
            return;
        }
        IapException iapException = IapExceptions.invalidProductId(str);
        logFailure("CHECK_PRODUCT", iapException);
        throw iapException;
    }

    /**
     * Rejects a product that is not activated; the error event carries the product so the failure
     * can be traced to it.
     */
    private void checkProductState(IapProduct productResult) throws IapException {
        if (productResult.isProductActivated()) {
            return;
        }
        IapException iapExceptionFromProductId = IapExceptions.fromProductId(productResult.getProductId());
        logErrorEvent("CHECK_PRODUCT", iapExceptionFromProductId, PurchaseResult.newBuilder().productDetail(productResult).build());
        throw iapExceptionFromProductId;
    }

    void validateProduct(IapProduct productResult) throws IapException {
        checkProductState(productResult);
        // The product type, not the product id, goes through validateProductId here, so both
        // activation and type must pass.
        validateProductId(productResult.getProductType());
    }

    /**
     * Builds the PurchaseResult before the call so the success and failure events describe the
     * same purchase. On success it writes to IapLogger, the analytics logger and the payment log
     * in that order; on failure it records all three and rethrows.
     */
    void acknowledgePurchase(Purchase purchase) throws IapException {
        PurchaseResult purchaseResultBuild = PurchaseResult.newBuilder().billingPurchase(purchase).build();
        try {
            this.billingClient.acknowledgePurchase(purchase);
            IapLogger.info("GoogleIapTask", "Purchase acknowledgement was successful: " + purchase.getProducts());
            logSuccessEvent("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", purchaseResultBuild);
            logAcknowledgeSuccess(purchase);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to acknowledge purchase: " + e);
            logErrorEvent("ACKNOWLEDGE_PURCHASE", e, purchaseResultBuild);
            logAcknowledgeFailed(purchase);
            throw e;
        }
    }

    /**
     * Same pattern as acknowledgePurchase, logged under CONSUME_PURCHASE and the CONSUMED
     * payment-log step.
     */
    void consumePurchase(Purchase purchase) throws IapException {
        PurchaseResult purchaseResultBuild = PurchaseResult.newBuilder().billingPurchase(purchase).build();
        try {
            this.billingClient.consumePurchase(purchase);
            IapLogger.info("GoogleIapTask", "Purchase consumption was successful: " + purchase.getProducts());
            logSuccessEvent("CONSUME_PURCHASE", "Purchase consumption was successful.", purchaseResultBuild);
            logConsumeSuccess(purchase);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to consume purchase: " + e);
            logErrorEvent("CONSUME_PURCHASE", e, purchaseResultBuild);
            logConsumeFailed(purchase);
            throw e;
        }
    }

    /**
     * Dispatches on the runtime transaction type; null or any other subtype fails both instanceof
     * checks and ends in an unchecked IllegalStateException rather than an IapException.
     */
    IapPurchase verifyTransaction(Purchase purchase, PurchaseTransaction purchaseTransaction) throws IapException {
        if (purchaseTransaction instanceof StandardTransaction) {
            return verifyPurchase(purchase, (StandardTransaction) purchaseTransaction);
        }
        if (purchaseTransaction instanceof ExtendedTransaction) {
            return verifyPurchaseExtended(purchase, (ExtendedTransaction) purchaseTransaction);
        }
        throw new IllegalStateException("Transaction could not be processed.");
    }

    /**
     * Logs VERIFY_PURCHASE either way and writes a VERIFIED payment-log entry for success or
     * failure before returning or rethrowing.
     */
    IapPurchase verifyPurchase(Purchase purchase, StandardTransaction standardTransaction) throws IapException {
        PurchaseResult purchaseResultBuild = PurchaseResult.newBuilder().billingPurchase(purchase).build();
        try {
            // Passes the transaction's product id and payment sequence to the client's
            // requestRefund and returns the IapPurchase it gives back as the verified purchase.
            IapPurchase verifiedPurchaseRequestRefund = this.billingClient.requestRefund(purchase, standardTransaction.getProductId(), standardTransaction.getPaymentSequence());
            IapLogger.info("GoogleIapTask", "Purchase verification was successful: " + purchase);
            logSuccessEvent("VERIFY_PURCHASE", "Purchase verification was successful.", purchaseResultBuild);
            logVerifySuccess(purchase);
            return verifiedPurchaseRequestRefund;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to verify purchase: " + e);
            logErrorEvent("VERIFY_PURCHASE", e, purchaseResultBuild);
            logVerifyFailed(purchase);
            throw e;
        }
    }

    /**
     * Sends the old product id, the transaction price parsed by StoreUtils.parsePrice, the
     * currency and the country code to replaceSubscription. Unlike verifyPurchase it writes only
     * the analytics event, with no VERIFIED payment-log entry.
     */
    IapPurchase verifyPurchaseExtended(Purchase purchase, ExtendedTransaction extendedTransaction) throws IapException {
        PurchaseResult purchaseResultBuild = PurchaseResult.newBuilder().billingPurchase(purchase).build();
        try {
            IapPurchase verifiedPurchaseReplaceSubscription = this.billingClient.replaceSubscription(purchase, extendedTransaction.getOldProductId(), StoreUtils.parsePrice(extendedTransaction.getPrice()), extendedTransaction.getCurrency(), extendedTransaction.getCountryCode());
            IapLogger.info("GoogleIapTask", "Purchase verification was successful: " + purchase);
            logSuccessEvent("VERIFY_PURCHASE", "Purchase verification was successful.", purchaseResultBuild);
            return verifiedPurchaseReplaceSubscription;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to verify purchase: " + e);
            logErrorEvent("VERIFY_PURCHASE", e, purchaseResultBuild);
            throw e;
        }
    }

    /**
     * Marks the verified purchase VERIFY_COMPLETED on the backend using its access token; the
     * status payment-log entry is keyed by the purchase's product id.
     */
    void changePurchaseStatus(IapPurchase verifiedPurchase) throws IapException {
        PurchaseResult purchaseResultBuild = PurchaseResult.newBuilder().purchase(verifiedPurchase).build();
        PurchaseParams purchaseParamsBuild = PurchaseParams.builder().setAccessToken(verifiedPurchase.getAccessToken()).setPurchaseStatus("VERIFY_COMPLETED").build();
        String productId = verifiedPurchase.getProductId();
        try {
            this.billingClient.updatePurchaseStatus(purchaseParamsBuild);
            IapLogger.info("GoogleIapTask", "Purchase status changing was successful: " + purchaseParamsBuild.getPurchaseStatus());
            logSuccessEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", purchaseResultBuild);
            logStatusChangeSuccess(productId);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to change purchase status: " + e);
            logErrorEvent("CHANGE_PURCHASE_STATUS", e, purchaseResultBuild);
            logStatusChangeFailed(productId);
            // A failure with result code 104 is logged but not rethrown.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * Records LAUNCH_PURCHASE before launching, so the event appears even if the launch then
     * fails. The payment-log key is the reservation's payment sequence. Only a JSONException is
     * converted and logged here; an IapException, for example from getUser, propagates without a
     * PURCHASING failure entry.
     */
    void launchPurchaseFlow(Activity activity, ProductDetails productDetails, ReservedPurchase reservedPurchase, String str, int i) throws IapException {
        PurchaseResult purchaseResultBuild = PurchaseResult.newBuilder().reservation(reservedPurchase).build();
        logSuccessEvent("LAUNCH_PURCHASE", "Launch purchase flow(" + productDetails.getProductId() + ").", purchaseResultBuild);
        String productId = reservedPurchase.getPaymentSeq();
        try {
            // The payment sequence and the transaction id come from the reservation. The
            // reservation must therefore exist before launch.
            this.billingClient.launchBillingFlow(activity, productDetails, TransactionBuilder.forProfile(IapProfile.builder().setEncodedProfile(reservedPurchase.getEncodedProfile()).setPaymentSequence(reservedPurchase.getPaymentSeq()).build()).setTransactionId(reservedPurchase.getTransactionId()).setObfuscatedAccountId(getUser().getObfuscatedAccountId()).build(), str, i);
            logPurchasingSuccess(productId);
        } catch (JSONException e) {
            // Converts the parse error so callers deal with a single checked exception type.
            IapException iapExceptionFromJsonException = IapExceptions.fromJsonException(e);
            logErrorEvent("LAUNCH_PURCHASE", iapExceptionFromJsonException, purchaseResultBuild);
            logPurchasingFailed(productId);
            throw iapExceptionFromJsonException;
        }
    }

    /**
     * Chains queryProduct, queryProductDetails and buildProductInfo; each step logs its own
     * failure and the exception propagates.
     */
    IapProduct queryProductWithDetails(String str) throws IapException {
        IapProduct productResultQueryProduct = queryProduct(str);
        return buildProductInfo(productResultQueryProduct, queryProductDetails(productResultQueryProduct));
    }

    /**
     * Merges store details into the product first, so a product whose first price is not positive
     * is rejected before any reservation is made.
     */
    ReservedPurchase reservePurchase(IapProduct productResult, ProductDetails productDetails, String str, String str2, Map map) throws IapException {
        return reserveProductPurchase(buildProductInfo(productResult, productDetails), str, str2, map);
    }

    /**
     * The user-id check runs outside the try, so a missing id logs CHECK_USER_ID but no
     * RESERVE_PURCHASE event. The first string goes in as country code, the second as developer
     * payload and the map as extras. The returned reservation supplies the payment sequence,
     * encoded profile and transaction id that launchPurchaseFlow needs.
     */
    ReservedPurchase reserveProductPurchase(IapProduct productInfo, String str, String str2, Map map) throws IapException {
        String checkedUserId = getCheckedUserId();
        try {
            PurchaseReservation purchaseReservationBuild = PurchaseReservation.builder().setProductId(productInfo.getProductId()).setProductType(productInfo.getProductType()).setPrice(StoreUtils.parsePrice(productInfo.getPrice())).setCurrency(productInfo.getPriceCurrencyCode()).setUserId(checkedUserId).setDeveloperPayload(str2).setCountryCode(str).setExtras(map).build();
            ReservedPurchase reservedPurchaseReserve = this.billingClient.reserve(purchaseReservationBuild);
            IapLogger.info("GoogleIapTask", "Purchase reservation was successful: " + productInfo.getProductId());
            logSuccessEvent("RESERVE_PURCHASE", "Purchase reservation was successful.", PurchaseResult.newBuilder().reservation(reservedPurchaseReserve).build());
            logReserveSuccess(reservedPurchaseReserve);
            return reservedPurchaseReserve;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to reserve purchase." + e);
            // The failure event carries the product rather than a reservation, since none was
            // created.
            logErrorEvent("RESERVE_PURCHASE", e, PurchaseResult.newBuilder().productDetail(productInfo).build());
            throw e;
        }
    }

    /**
     * The profile id read from the purchase serves as the payment-log key in logPurchaseEvent.
     */
    String getPurchaseKey(Purchase purchase) throws IapException {
        return ProductUtils.getProfileId(purchase);
    }

    /**
     * Logs CHECK_PRODUCT_ID_IN_PURCHASE on failure before rethrowing.
     */
    String getPurchaseProductId(Purchase purchase) throws IapException {
        try {
            return ProductUtils.getProductId(purchase);
        } catch (IapException e) {
            logErrorEvent("CHECK_PRODUCT_ID_IN_PURCHASE", e, PurchaseResult.newBuilder().billingPurchase(purchase).build());
            throw e;
        }
    }

    /**
     * Returns null instead of throwing; the failure is still logged by getPurchaseProductId, so
     * callers must handle a null id.
     */
    String getProductIdSafely(Purchase purchase) {
        try {
            return getPurchaseProductId(purchase);
        } catch (IapException unused) {
            return null;
        }
    }

    /**
     * Writes one info line per returned purchase, including order id, state and token, then
     * returns the client's list as is; an empty list produces no lines.
     */
    List queryPurchasesOfType(String str) throws IapException {
        try {
            List listQueryPurchases = this.billingClient.queryPurchases(str);
            Iterator it = listQueryPurchases.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                IapLogger.info("GoogleIapTask", "queryPurchases(" + str + "): products=" + purchase.getProducts() + ", orderId=" + purchase.getOrderId() + ", state=" + purchase.getPurchaseState() + ", autoRenewing=" + purchase.isAutoRenewing() + ", acknowledged=" + purchase.isAcknowledged() + ", token=" + purchase.getPurchaseToken());
            }
            return listQueryPurchases;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query purchases: " + e);
            logFailure("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Every analytics event here is tagged with this task's name and account.
     */
    void logSuccessEvent(String str, String str2, PurchaseResult purchaseResult) {
        this.eventLogger.logPurchase(this.taskName, str, str2, this.user, purchaseResult);
    }

    void logEventWithMessage(String str, String str2) {
        this.eventLogger.log(this.taskName, str, str2, this.user);
    }

    void logErrorWithMessage(String str, String str2, IapException iapException) {
        this.eventLogger.logError(this.taskName, str, str2, this.user, iapException);
    }

    /**
     * Sends the exception message, turned into an empty string when null, together with the
     * purchase context.
     */
    void logErrorEvent(String str, IapException iapException, PurchaseResult purchaseResult) {
        this.eventLogger.logErrorWithPurchase(this.taskName, str, StringUtils.nullToEmpty(iapException.getMessage()), this.user, iapException, purchaseResult);
    }

    /**
     * Variant without purchase context, used for setup, user-id and query failures.
     */
    private void logFailure(String str, IapException iapException) {
        this.eventLogger.logError(this.taskName, str, StringUtils.nullToEmpty(iapException.getMessage()), this.user, iapException);
    }

    /**
     * Payment-log helpers keyed by a plain string, each fixing a source, step and status; for
     * example this one writes source SDK, step RESERVED, status success for the reservation's
     * payment sequence.
     */
    void logReserveSuccess(ReservedPurchase reservedPurchase) {
        logPurchaseStatus(reservedPurchase.getPaymentSeq(), "SDK", "RESERVED", "success");
    }

    void logPurchasingSuccess(String str) {
        logPurchaseStatus(str, "STORE", "PURCHASING", "success");
    }

    void logPurchasedFailed(String str) {
        logPurchaseStatus(str, "STORE", "PURCHASED", "fail");
    }

    void logPurchasingFailed(String str) {
        logPurchaseStatus(str, "STORE", "PURCHASING", "fail");
    }

    void logStatusChangeSuccess(String str) {
        logPurchaseStatus(str, "SDK", "STATUS_CHANGED", "success");
    }

    void logStatusChangeFailed(String str) {
        logPurchaseStatus(str, "SDK", "STATUS_CHANGED", "fail");
    }

    /**
     * Writes nothing when ProductUtils.isPurchasedOrder reports true. Otherwise the key is the
     * purchase's profile id and the receipt its original JSON; an IapException while reading the
     * key is logged as LOG_PURCHASE_EVENT and not rethrown.
     */
    void logPurchaseEvent(Purchase purchase, String str, String str2, String str3) {
        if (ProductUtils.isPurchasedOrder(purchase)) {
            return;
        }
        try {
            logPurchaseTransaction(getPurchaseKey(purchase), str, str2, str3, purchase.getOriginalJson());
        } catch (IapException e) {
            String str4 = "Failed to log purchase event.(" + str2 + ", " + str3 + ")";
            IapLogger.error("GoogleIapTask", str4 + ": " + e);
            logErrorWithMessage("LOG_PURCHASE_EVENT", str4, e);
        }
    }

    /**
     * Builds a PaymentLog with market GG, category CLIENT and the current time. For example
     * logPurchasingSuccess("P1") sends paymentSeq P1, step PURCHASING, status success, no receipt
     * and the message "[STORE] Updated purchase transaction state PURCHASING". A failed send is
     * logged and swallowed.
     */
    void logPurchaseTransaction(String str, String str2, String str3, String str4, String str5) {
        String str6 = String.format("[%s] Updated purchase transaction state %s", str2, str3);
        PaymentLog paymentLogBuild = PaymentLog.newBuilder().setMarketId("GG").setCategory("CLIENT").setPaymentSeq(str).setStepCode(str3).setStatus(str4).setMessage(str6).setReceipt(str5).setOccurredTimeMillis(System.currentTimeMillis()).build();
        try {
            this.billingClient.logPaymentEvent(paymentLogBuild);
        } catch (IapException e) {
            String str7 = "Failed to log purchase event.(" + str + ", " + str3 + ", " + str4 + ")";
            IapLogger.error("GoogleIapTask", str7 + ": " + e);
            logErrorWithMessage("LOG_PURCHASE_EVENT", str7, e);
        }
    }

    /**
     * Same as logPurchaseTransaction with no receipt, for callers that hold only a key string.
     */
    void logPurchaseStatus(String str, String str2, String str3, String str4) {
        logPurchaseTransaction(str, str2, str3, str4, null);
    }

    /**
     * Purchase-based helpers route through logPurchaseEvent, so they carry the receipt and are
     * subject to its isPurchasedOrder check.
     */
    void logPurchaseSuccess(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "success");
    }

    void logPurchasePending(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "pending");
    }

    void logPurchaseFailed(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "fail");
    }

    /**
     * Takes a key string rather than a Purchase, so it bypasses the isPurchasedOrder check and
     * carries no receipt.
     */
    void logPurchaseCanceled(String str) {
        logPurchaseStatus(str, "STORE", "PURCHASED", "canceled");
    }

    void logVerifySuccess(Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "success");
    }

    void logVerifyFailed(Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "fail");
    }

    void logAcknowledgeSuccess(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "success");
    }

    void logAcknowledgeFailed(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "fail");
    }

    void logConsumeSuccess(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "success");
    }

    void logConsumeFailed(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "fail");
    }

    /**
     * Start and end entries bracket a reprocessing run under the REPROCESS step.
     */
    void logReprocessStart(Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "start");
    }

    void logReprocessEnd(Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "end");
    }

    /**
     * The user id is checked before the request is built, so a missing id throws before the client
     * is called; the flag is sent as include-expired-subscriptions.
     */
    List querySubscriptionStatus(boolean z) throws IapException {
        String checkedUserId = getCheckedUserId();
        SubscriptionStatusQuery subscriptionStatusQueryBuild = SubscriptionStatusQuery.builder().setUserId(checkedUserId).setIncludeExpiredSubscriptions(z).build();
        try {
            return this.billingClient.querySubscriptionsStatus(subscriptionStatusQueryBuild);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query subscriptions status: " + e);
            logFailure("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    /**
     * The flag becomes the UserInfo enabled value; failures are logged as
     * QUERY_ACTIVATED_PURCHASES and rethrown.
     */
    List queryActivatedPurchases(boolean z) throws IapException {
        String checkedUserId = getCheckedUserId();
        UserInfo userInfoBuild = new UserInfo.UserInfoBuilder().setUserId(checkedUserId).setEnabled(z).build();
        try {
            return this.billingClient.queryActivatedPurchases(userInfoBuild);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query activated purchases: " + e);
            logFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Same shape with a UserContext; failures are logged as QUERY_CONSUMABLE_PURCHASES.
     */
    List queryConsumablePurchases(boolean z) throws IapException {
        String checkedUserId = getCheckedUserId();
        UserContext userContextBuild = new UserContext.UserContextBuilder().setEnabled(z).setUserId(checkedUserId).build();
        try {
            return this.billingClient.queryConsumablePurchases(userContextBuild);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query consumable purchases: " + e);
            logFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Sends a query with activated set to FALSE; activation is checked separately by
     * validateProduct. The error event records the requested product id.
     */
    IapProduct queryProduct(String str) throws IapException {
        ProductDetailsQuery productDetailsQueryBuild = ProductDetailsQuery.builder().setActivated(Boolean.FALSE).build();
        try {
            return this.billingClient.queryProduct(productDetailsQueryBuild, str);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product." + e);
            logErrorEvent("QUERY_PRODUCT", e, PurchaseResult.newBuilder().productId(str).build());
            throw e;
        }
    }

    /**
     * Same query settings as queryProduct, for the full product list.
     */
    List queryProducts() throws IapException {
        ProductDetailsQuery productDetailsQueryBuild = ProductDetailsQuery.builder().setActivated(Boolean.FALSE).build();
        try {
            return this.billingClient.queryProducts(productDetailsQueryBuild);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product list." + e);
            logFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * Maps the product type to the store request type through ProductUtils.toRequestType before
     * fetching details for the one id.
     */
    ProductDetails queryProductDetails(IapProduct productResult) throws IapException {
        try {
            return this.billingClient.getProductDetails(ProductUtils.toRequestType(productResult.getProductType()), productResult.getProductId());
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * Passes the type string and id list straight to the client; failures are logged as
     * QUERY_PRODUCTS_DETAILS.
     */
    List queryProductDetailsList(String str, List list) throws IapException {
        try {
            return this.billingClient.queryProductDetails(str, list);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    boolean isValidProduct(String str) {
        return this.billingClient.isKnownProductType(str);
    }

    /**
     * Rejects details whose first price in micros is zero or negative, so 0 fails while 1990000
     * passes, and only then merges backend product and store details. The price failure is thrown
     * without an analytics event.
     */
    IapProduct buildProductInfo(IapProduct productResult, ProductDetails productDetails) throws IapException {
        if (ProductUtils.getFirstPriceMicros(productDetails) <= 0L) {
            throw IapExceptions.invalidProductPrice;
        }
        return ProductUtils.createProductInfo(productResult, productDetails);
    }

    String[] getProductTypes() {
        return this.billingClient.getProductTypes();
    }

    /**
     * Each call returns a new factory bound to this task's client and account.
     */
    LegacyTaskFactory createLegacyTaskFactory() {
        return new LegacyTaskFactory();
    }
}
