/*
 * Exposes a single Purchasable object whose only override reports a fixed adapter version string.
 */
package com.pridalio.android.gamebase.purchase.gg

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.purchase.Purchasable

@Keep
object PurchaseGg : Purchasable {
    override val adapterVersion: String
        get() = "2.82.0"
}
