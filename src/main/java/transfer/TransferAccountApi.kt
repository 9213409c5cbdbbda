/*
 * Declares the asynchronous contract for four account-transfer operations: looking up a user's
 * transfer account, issuing one, renewing it from a configuration, and transferring through an
 * identity-provider login. Each operation takes its own callback interface and reports its outcome
 * through that callback. Three of the callbacks carry a TransferAccountInfo. The identity-provider
 * path yields an AuthToken instead.
 */
package transfer

import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException

interface TransferAccountApi {
    interface QueryTransferAccountCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)
        fun onFailure(transferAccountInfo: TransferAccountInfo?, error: GamebaseException?)
    }

    interface IssueTransferAccountCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)
        fun onFailure(transferAccountInfo: TransferAccountInfo?, error: GamebaseException?)
    }

    /**
     * Unlike the other three callbacks, success here carries a non-null AuthToken, and failure
     * always carries a non-null error.
     */
    interface IdpLoginTransferCallback {
        fun onSuccess(authToken: AuthToken)
        fun onFailure(authToken: AuthToken?, error: GamebaseException)
    }

    interface RenewTransferAccountCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)
        fun onFailure(transferAccountInfo: TransferAccountInfo?, error: GamebaseException?)
    }

    fun queryTransferAccount(
        userId: String,
        accessToken: String?,
        callback: QueryTransferAccountCallback
    )

    fun issueTransferAccount(
        userId: String,
        accessToken: String?,
        callback: IssueTransferAccountCallback
    )

    /**
     * Only this operation accepts a nullable userId. It also takes the provider configuration and
     * credential used for the login.
     */
    fun requestTransferAccountWithIdpLogin(
        userId: String?,
        accessToken: String?,
        configuration: AuthProviderConfiguration,
        credential: AuthCredential,
        callback: IdpLoginTransferCallback
    )

    fun renewTransferAccount(
        userId: String,
        accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: RenewTransferAccountCallback
    )
}
