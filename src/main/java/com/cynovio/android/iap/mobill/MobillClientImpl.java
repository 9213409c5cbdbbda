/*
 * Implements each billing-service call the same way. It builds a request against the base URL from
 * ApiUrls, logs it as indented JSON, sends it through execute, logs the parsed response, and turns
 * a failed result into a MobillException. execute does the HTTP exchange and then creates the
 * typed response by reflection from the raw body. Malformed URLs and JSON errors are wrapped with
 * MobillErrors.wrapFailure, while I/O errors are wrapped with wrapInternalError. The app key,
 * account ID and server configuration are fixed at construction, and the flag set by setLogEnabled
 * is read each time a URL is built.
 */
package com.cynovio.android.iap.mobill;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

import config.ClientConfig;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

class MobillClientImpl implements MobillService {

    /**
     * Passed on when the API URL is resolved.
     */
    private boolean debugEnabled;

    /**
     * Set by the store client from the user's country; no request of this version reads it.
     */
    private boolean overseas;

    private final ExecutorService executor;
    private final String appKey;
    private final String packageName;
    private final String accountId;
    /**
     * Both selects the API URL and is returned as the service zone.
     */
    private final ClientConfig serverConfig;

    MobillClientImpl(String appKey, String accountId, String packageName, ClientConfig serverConfig) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.accountId = accountId;
        this.serverConfig = serverConfig;
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public List queryActivePurchases(UserInfo userInfo) throws MobillException {
        try {
            MobillRequest request = new ActivePurchaseListRequest(buildUrl(), appKey, accountId, userInfo);
            MobillLogger.log("MobillClient", "Request to query activated purchases: " + request.toJsonString(2));
            // The cast relies on execute building an instance of the class it was given.
            PurchaseListResponse response = (PurchaseListResponse) execute(request, PurchaseListResponse.class);
            MobillLogger.log("MobillClient", "Response to query activated purchases: " + response.toJsonString(2));

            // A failed response becomes a MobillException carrying the server's result code and
            // message. When the response also has a trace error, its error code and message are
            // passed as a MobillTraceException; otherwise that argument is null.
            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            // Reached only when the server reported success; the list comes straight from the
            // parsed response.
            return response.getPurchases();

        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }
    }

    @Override
    public List queryConsumablePurchases(UserContext userContext) throws MobillException {
        try {
            MobillRequest request = new ConsumablePurchaseRequest(buildUrl(), appKey, accountId, userContext);
            MobillLogger.log("MobillClient", "Request to query consumable purchases: " + request.toJsonString(2));
            PurchasesResponse response = (PurchasesResponse) execute(request, PurchasesResponse.class);
            MobillLogger.log("MobillClient", "Response to query consumable purchases: " + response.toJsonString(2));

            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            // Returned only after the failure check passes, as in queryActivePurchases.
            return response.getPurchases();

        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }

    }

    @Override
    public void finishPurchase(PaymentLog paymentLog) throws MobillException {
        try {
            // Unlike most calls here, this request gets no account ID; only the app key and the
            // payment log go into it.
            PaymentLogRequest request = new PaymentLogRequest(buildUrl(), appKey, paymentLog);
            MobillLogger.log("MobillClient", "Request to log purchase event: " + request.toJsonString(2));
            BasicResponse response = (BasicResponse) execute(request, BasicResponse.class);
            MobillLogger.log("MobillClient", "Response to log purchase event: " + response.toJsonString(2));

            // Nothing is returned on success; the parsed BasicResponse is used only for logging
            // and the failure check.
            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }

    }

    @Override
    public List queryProducts(ProductDetailsQuery productDetailsQuery) throws MobillException {
        try {
            BaseMobillRequest request = new ProductDetailsRequest(buildUrl(), appKey, accountId, productDetailsQuery);
            MobillLogger.log("MobillClient", "Request to query product details: " + request.toJsonString(2));
            ProductDetailsResponse response = (ProductDetailsResponse) execute(request, ProductDetailsResponse.class);
            MobillLogger.log("MobillClient", "Response to query product details: " + response.toJsonString(2));

            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            // The app checks run only after the server result succeeded, so a failing server
            // result takes precedence over app or package errors.
            ProductDetailsResult productDetailsResult = response.getProductDetail();
            // A registered app that is not in use stops the query with appDisabledError even
            // though the server call succeeded.
            if (!productDetailsResult.isAppInUse()) {
                throw MobillErrors.appDisabledError;
            }

            // The app registered on the server must be this package
            if (!packageName.equalsIgnoreCase(productDetailsResult.getAppId())) {
                throw MobillErrors.invalidPackageError;
            }

            // Products are returned only when the app is in use and its app ID matches packageName
            // ignoring case; for example, Com.Example.Game matches com.example.game.
            return productDetailsResult.getProducts();
        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }
    }

    @Override
    public void changePurchaseStatus(PurchaseParams purchaseParams) throws MobillException {
        try {
            // The purchase parameters supply the access token, status and extras; no account ID is
            // passed.
            MobillRequest request = new ChangePurchaseStatusRequest(buildUrl(), appKey, purchaseParams);
            MobillLogger.log("MobillClient", "Request to change purchase status: " + request.toJsonString(2));
            // PlainResponse is held as the base MobillResponse type, since only the shared result
            // fields are read.
            MobillResponse response = (PlainResponse) execute(request, PlainResponse.class);
            MobillLogger.log("MobillClient", "Response to change purchase status: " + response.toJsonString(2));

            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }
    }

    @Override
    public MobillReservation reservePurchase(PurchaseReservation purchaseReservation) throws MobillException {
        try {
            // Once the result is not failed, the reservation parsed from the server response is
            // returned as is.
            MobillRequest request = new PurchaseReserveRequest(buildUrl(), appKey, accountId, purchaseReservation);
            MobillLogger.log("MobillClient", "Request to reserve purchase: " + request.toJsonString(2));
            ReservationResponse response = (ReservationResponse) execute(request, ReservationResponse.class);
            MobillLogger.log("MobillClient", "Response to reserve purchase: " + response.toJsonString(2));

            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getReservation();

        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }

    }

    @Override
    public List querySubscriptions(SubscriptionStatusQuery subscriptionStatusQuery) throws MobillException {
        try {
            // Subscription queries carry the user ID inside the query object instead of using the
            // client's account ID.
            MobillRequest request = new SubscriptionStatusRequest(buildUrl(), appKey, subscriptionStatusQuery);
            MobillLogger.log("MobillClient", "Request to query subscriptions status: " + request.toJsonString(2));
            SubscriptionStatusesResponse response = (SubscriptionStatusesResponse) execute(request, SubscriptionStatusesResponse.class);
            MobillLogger.log("MobillClient", "Response to query subscriptions status: " + response.toJsonString(2));

            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getSubscriptionStatuses();

        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }
    }

    @Override
    public MobillPurchase verifyPurchase(PurchaseVerification purchaseVerification) throws MobillException {
        try {
            // Built from the PurchaseVerification together with the client's account ID; the
            // purchase parsed from the response is returned on success.
            MobillRequest request = new PurchaseVerifyRequest(buildUrl(), appKey, accountId, purchaseVerification);
            MobillLogger.log("MobillClient", "Request to Verify purchase: " + request.toJsonString(2));
            PurchaseResponse response = (PurchaseResponse) execute(request, PurchaseResponse.class);
            MobillLogger.log("MobillClient", "Response to verify purchase: " + response.toJsonString(2));

            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getPurchase();

        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }
    }

    @Override
    public MobillPurchase requestPurchase(PaymentVerification paymentVerification) throws MobillException {
        try {
            // Uses PurchaseRequest with a PaymentVerification, but parses the reply as
            // PurchaseResponse like verifyPurchase, so both return a MobillPurchase.
            MobillRequest request = new PurchaseRequest(buildUrl(), appKey, accountId, paymentVerification);
            MobillLogger.log("MobillClient", "Request to Verify purchase: " + request.toJsonString(2));
            PurchaseResponse response = (PurchaseResponse) execute(request, PurchaseResponse.class);
            MobillLogger.log("MobillClient", "Response to verify purchase: " + response.toJsonString(2));

            if (response.isFailed()) {
                MobillTraceException traceException = response.hasTraceError() ? new MobillTraceException(response.getErrorCode(), response.getErrorMessage()) : null;
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getPurchase();

        } catch (MalformedURLException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.wrapFailure(e.toString(), e);
        }
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getUserId() {
        return accountId;
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        // Takes effect on the next buildUrl call, since each operation resolves its URL afresh.
        debugEnabled = enabled;
    }

    @Override
    public void setOverseas(boolean overseas) {
        this.overseas = overseas;
    }

    /**
     * Sends the request through HttpClient and turns the reply into an instance of responseType. A
     * non-successful HTTP status becomes a MobillException built from the status code and message.
     * An IOException is wrapped with wrapInternalError, and any failure while constructing the
     * typed response is wrapped with wrapFailure.
     */
    public MobillResponse execute(HttpRequest httpRequest, Class responseType) throws MobillException {
        HttpResponse response;
        try {
            response = (HttpResponse) HttpClient.execute(httpRequest, HttpResponse.class);
            if (!response.isSuccessful()) {
                throw new MobillException(response.getCode(), response.getMessage());
            }
        } catch (IOException e) {
            throw MobillErrors.wrapInternalError(e.toString(), e);
        }

        // Each response type is built from the raw response body
        try {
            // responseType needs a constructor taking one String; if it is missing, inaccessible
            // or throws, reflection raises an exception that is caught below.
            return (MobillResponse) responseType.getDeclaredConstructor(String.class).newInstance(response.getBody());
        } catch (Exception e) {
            // Catching Exception also covers reflection wrappers such as
            // InvocationTargetException, so a body the response constructor cannot parse ends up
            // here.
            throw MobillErrors.wrapFailure(e.toString(), e);
        }
    }

    @Override
    public ClientConfig getServiceZone() {
        return serverConfig;
    }

    public URL buildUrl() throws MalformedURLException {
        // Resolved on every call from the server configuration and the current debug flag.
        return ApiUrls.getApiUrl(serverConfig, debugEnabled);
    }
}
