package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for renewing the transfer account. With AUTO the server makes the new values and
 * accountId/accountPassword stay null; with MANUAL they carry the values the user chose.
 */
class TransferAccountRenewConfiguration(
    val renewalModeType: RenewalModeType,
    val renewalTargetType: RenewalTargetType,
    val accountId: String?,
    val accountPassword: String?
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
