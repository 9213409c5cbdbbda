/*
 * Converts a billing result into an IapResult by wrapping it in a BillingException. The value read
 * into resultCode is normalized by BillingResponseCodes, and both values build the message; the
 * exception is kept as the cause.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.google.billing.BillingException;

import app.billing2.BillingResponseCodes;
import iap.core.IapResult;

abstract class BillingResultMapper {

    @NonNull
    static IapResult toPurchaseResult(@NonNull BillingResult billingResult) {
        return toPurchaseResult(new BillingException(billingResult));
    }

    @NonNull
    static IapResult toPurchaseResult(@NonNull BillingException e) {
        final int resultCode = e.getResult().c();
        final String message = e.getResult().a();

        return new IapResult(
                BillingResponseCodes.normalizeResponseCode(resultCode),
                BillingResponseCodes.getErrorMessage(resultCode, message),
                e
        );
    }
}
