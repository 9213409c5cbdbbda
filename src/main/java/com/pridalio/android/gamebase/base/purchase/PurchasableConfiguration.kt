package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Options of the purchase queries: whether purchases of every store are asked for (not just the
 * current one) and whether expired subscriptions are included. Both are off by default.
 */
class PurchasableConfiguration private constructor(builder: Builder) : ValueObject() {

    val isAllStores: Boolean = builder.allStores

    val isIncludeExpiredSubscriptions: Boolean = builder.includeExpiredSubscriptions

    override fun toString(): String = toJsonString()

    class Builder internal constructor() {
        internal var allStores: Boolean = false
        internal var includeExpiredSubscriptions: Boolean = false

        fun enableAllStores(enable: Boolean): Builder = apply { allStores = enable }

        fun enableIncludeExpiredSubscriptions(enable: Boolean): Builder = apply { includeExpiredSubscriptions = enable }

        fun build(): PurchasableConfiguration = PurchasableConfiguration(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
