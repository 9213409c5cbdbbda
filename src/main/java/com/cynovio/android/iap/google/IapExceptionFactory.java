/*
 * Wraps a BillingException in an IapException whose IapResult comes from BillingResultMapper.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.billing.BillingException;

public abstract class IapExceptionFactory {

    static IapException toIapException(@NonNull BillingException e) {
        return new IapException(BillingResultMapper.toPurchaseResult(e));
    }
}
