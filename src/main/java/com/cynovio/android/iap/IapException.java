/*
 * Checked exception carrying an IapResult; its message is the code and message joined by a colon,
 * and its cause is the result's cause.
 */
package com.cynovio.android.iap;

import iap.core.IapResult;

public class IapException extends Exception {
    private static final long serialVersionUID = -5986015274432632336L;

    private final IapResult result;

    public IapException(IapResult result) {
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        this.result = result;
    }

    public IapResult getResult() {
        return result;
    }
}
