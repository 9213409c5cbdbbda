package com.pridalio.android.gamebase.base.purchase

/**
 * A store's purchase adapter (e.g. `purchase.gg.PurchaseGg`); its version must match the SDK's.
 */
interface Purchasable {
    val adapterVersion: String
}
