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

    companion object {
        @JvmStatic
        fun newAutoRenewConfiguration(renewalTargetType: RenewalTargetType): TransferAccountRenewConfiguration =
            TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null)

        @JvmStatic
        fun newManualRenewConfiguration(accountPassword: String): TransferAccountRenewConfiguration =
            TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, accountPassword)

        @JvmStatic
        fun newManualRenewConfiguration(accountId: String, accountPassword: String): TransferAccountRenewConfiguration =
            TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountId, accountPassword)
    }
}
