/*
 * Wraps a purchase outcome as a numeric code, message, optional cause and optional receipt.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

data class PurchasableResult(
    val code: Int,
    val message: String,
    val cause: Throwable?,
    val receipt: PurchasableReceipt?
) : ValueObject() {
    /**
     * Only code 0 counts as success; every other code is a failure.
     */
    val isSuccess get() = (code == 0)
    val isFailure get() = isSuccess.not()
}
