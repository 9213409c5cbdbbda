package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The transfer account the gateway returns (its "transfer" part): the account's id and password
 * and the conditions under which it can be used.
 */
data class TransferAccountInfo(
    val account: Account? = null,
    val condition: Condition? = null
) : ValueObject() {
    data class Account(
        val id: String? = null,
        val password: String? = null
    )

    data class Condition(
        val transferAccountType: String? = null,
        val expirationType: String? = null,
        val expirationDate: Long = 0
    )

    override fun toString(): String = toJsonString()
}
