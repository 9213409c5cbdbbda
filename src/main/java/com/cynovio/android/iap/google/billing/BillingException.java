package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Exception class for a exception in a billing request.
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = -1035920662286062294L;

    private final BillingResult mResult;

    /**
     * Creates an {@link BillingException} instance with a {@link BillingResult} response in a request
     *
     * @param result {@link BillingResult}
     */
    public BillingException(BillingResult result) {
        // The message joins the two result values with a colon; the full result stays available
        // through getResult().
        super(result.c() + ":" + result.a());
        mResult = result;
    }

    /**
     * Gets the {@link BillingResult} related with the exception.
     *
     * @return Billing execution result.
     */
    public BillingResult getResult() {
        return mResult;
    }
}
