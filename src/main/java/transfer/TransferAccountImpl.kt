/*
 * Implements the transfer-account contract by sending request objects over the shared
 * GamebaseWebSocket and turning each reply into a single callback. Every request carries the
 * server API version and app id fixed at construction. The handler sorts each reply into a
 * transport error, a missing response, a server failure mapped by ErrorMapper, or a payload to
 * parse. Three operations deserialize the response's transfer section into TransferAccountInfo,
 * while the identity-provider login parses the raw result as an AuthToken. Renewal alone validates
 * its configuration locally and fails without sending anything when the password is rejected.
 */
package transfer

import auth.ErrorMapper
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import app.auth.request.GetTransferAccountRequest
import app.auth.request.IssueTransferAccountRequest
import app.auth.request.RenewTransferAccountRequest
import auth.session.AuthSession
import java.util.regex.Pattern

/**
 * The websocket is used for every call, and serverApiVersion and appId are passed into every
 * request object built here.
 */
class TransferAccountImpl(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : TransferAccountApi {
    /**
     * Called when the socket reports neither an error nor a response. It yields AUTH_UNKNOWN_ERROR
     * with "response null" appended under the AuthTransfer domain.
     */
    private fun createNullResponseError(): GamebaseException = GamebaseError.newErrorWithAppendMessage(
        "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.AUTH_UNKNOWN_ERROR, "response null"
    )

    override fun queryTransferAccount(
        userId: String,
        accessToken: String?,
        callback: TransferAccountApi.QueryTransferAccountCallback
    ) {
        Logger.d("AuthTransfer", "queryTransferAccount()")
        // The request bundles userId and accessToken with the constructor's serverApiVersion and
        // appId.
        val request = GetTransferAccountRequest(userId, accessToken, serverApiVersion, appId)
        // The checks run in a fixed order. A transport error takes precedence, then a null
        // response, then response.isSuccessful being false. The AuthSession argument is ignored.
        mGamebaseWebSocket.request(request) { _: AuthSession?, response: WebSocketResponse?, error: GamebaseException? ->
            if (error != null) {
                Logger.d("AuthTransfer", "queryTransferAccount failed($error).")
                // Every onFailure in this class passes null as the info argument, so callers must
                // rely on the error alone.
                callback.onFailure(null, error)
            } else if (response == null) {
                Logger.d("AuthTransfer", "queryTransferAccount failed. response is null")
                callback.onFailure(null, createNullResponseError())
            } else if (!response.isSuccessful) {
                Logger.v("AuthTransfer", "Request queryTransferAccount failed (" + response.result + ")")
                // A reply that arrived but reports failure is converted by ErrorMapper, which gets
                // the response, the domain, and the operation name "getTransferAccount".
                callback.onFailure(
                    null,
                    error = ErrorMapper.toClientError(
                        response, "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "getTransferAccount"
                    )
                )
            } else {
                // The try also wraps onSuccess, so an exception thrown by the callback itself
                // lands in the catch and is reported through onFailure as INVALID_JSON_FORMAT.
                try {
                    // The transfer section is serialized back to a JSON string and then parsed
                    // into TransferAccountInfo. No null check follows, and onSuccess accepts a
                    // nullable value, unlike the identity-provider path, which rejects a null
                    // token.
                    val transferAccountInfo =
                        ValueObject.fromJson(JsonUtil.toJSONString(response.transfer), TransferAccountInfo::class.java)
                    callback.onSuccess(transferAccountInfo)
                } catch (e: Exception) {
                    Logger.e("AuthTransfer", "An exception occur when try to askTransferAccount : " + e.message)
                    callback.onFailure(
                        null,
                        GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_JSON_FORMAT, e)
                    )
                }
            }
        }
    }

    override fun issueTransferAccount(
        userId: String,
        accessToken: String?,
        callback: TransferAccountApi.IssueTransferAccountCallback
    ) {
        Logger.d("AuthTransfer", "issueTransferAccount()")
        // This follows the same flow as queryTransferAccount, using an IssueTransferAccountRequest
        // and passing "issueTransferAccount" as the operation name to ErrorMapper.
        val request = IssueTransferAccountRequest(userId, accessToken, serverApiVersion, appId)
        mGamebaseWebSocket.request(request) { _: AuthSession?, response: WebSocketResponse?, error: GamebaseException? ->
            if (error != null) {
                Logger.d("AuthTransfer", "issueTransferAccount failed($error).")
                callback.onFailure(null, error)
            } else if (response == null) {
                Logger.d("AuthTransfer", "issueTransferAccount failed. response is null")
                callback.onFailure(null, createNullResponseError())
            } else if (!response.isSuccessful) {
                Logger.v("AuthTransfer", "Request issueTransferAccount failed (" + response.result + ")")
                callback.onFailure(
                    null,
                    error = ErrorMapper.toClientError(
                        response, "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "issueTransferAccount"
                    )
                )
            } else {
                try {
                    val transferAccountInfo =
                        ValueObject.fromJson(JsonUtil.toJSONString(response.transfer), TransferAccountInfo::class.java)
                    callback.onSuccess(transferAccountInfo)
                } catch (e: Exception) {
                    Logger.e("AuthTransfer", "An exception occur when try to issueTransferAccount : " + e.message)
                    callback.onFailure(
                        null,
                        GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_JSON_FORMAT, e)
                    )
                }
            }
        }
    }

    override fun requestTransferAccountWithIdpLogin(
        userId: String?,
        accessToken: String?,
        configuration: AuthProviderConfiguration,
        credential: AuthCredential,
        callback: TransferAccountApi.IdpLoginTransferCallback
    ) {
        Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin()")
        // This request also carries the provider configuration and credential, and userId may be
        // null here.
        val request = TransferAccountWithIdPLoginRequest(
            userId, accessToken, configuration, credential, serverApiVersion, appId
        )
        mGamebaseWebSocket.request(request) { _: AuthSession?, response: WebSocketResponse?, error: GamebaseException? ->
            if (error != null) {
                Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin failed($error).")
                callback.onFailure(null, error)
            } else if (response == null) {
                Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin failed. response is null")
                callback.onFailure(null, createNullResponseError())
            } else if (!response.isSuccessful) {
                Logger.v("AuthTransfer", "requestTransferAccountWithIdpLogin failed.(" + response.result + ").")
                callback.onFailure(
                    null,
                    error = ErrorMapper.toClientError(
                        response, "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "transferAccountWithIdPLogin"
                    )
                )
            } else {
                try {
                    // Unlike the other three operations, the token is parsed directly from
                    // response.result and not from q().
                    val authToken = ValueObject.fromJson(response.result, AuthToken::class.java)
                    // A null token is reported as SERVER_UNKNOWN_ERROR rather than as a parse
                    // error, so onSuccess only ever receives a non-null AuthToken.
                    if (authToken == null) {
                        val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.SERVER_UNKNOWN_ERROR, "authToken is null"
                        )
                        callback.onFailure(null, gamebaseException)
                    } else {
                        callback.onSuccess(authToken)
                    }
                } catch (e: Exception) {
                    Logger.e(
                        "AuthTransfer", "An exception occurred from requestTransferAccountWithIdpLogin : " + e.message
                    )
                    // Parse failures and exceptions from either callback branch end here as
                    // INVALID_JSON_FORMAT.
                    callback.onFailure(
                        null,
                        GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_JSON_FORMAT, e)
                    )
                }
            }
        }
    }

    override fun renewTransferAccount(
        userId: String, accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: TransferAccountApi.RenewTransferAccountCallback
    ) {
        // The four configuration fields are read before validation and are used only if validation
        // passes.
        val renewalModeType: RenewalModeType = configuration.renewalModeType
        val renewalTargetType: RenewalTargetType = configuration.renewalTargetType
        val accountId = configuration.accountId
        val accountPassword = configuration.accountPassword
        Logger.d("AuthTransfer", "renewTransferAccount()")
        // Validation runs before any request is built. On failure the same fixed INVALID_PARAMETER
        // message is reported whichever check failed, for example a null password outside AUTO
        // mode or a password with a space.
        if (!isValidRenewConfiguration(configuration)) {
            callback.onFailure(
                null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_PARAMETER, "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=."
                )
            )
            // Returning here keeps a rejected configuration from ever reaching the socket.
            return
        }
        // The request forwards mode, target, account id and password exactly as read from the
        // configuration.
        val request = RenewTransferAccountRequest(
            userId, accessToken, renewalModeType, renewalTargetType, accountId, accountPassword, serverApiVersion, appId
        )
        // The reply handling matches the other operations, with "renewTransferAccount" as the name
        // given to ErrorMapper.
        mGamebaseWebSocket.request(request) { _: AuthSession?, response: WebSocketResponse?, error: GamebaseException? ->
            if (error != null) {
                Logger.d("AuthTransfer", "renewTransferAccount failed($error).")
                callback.onFailure(null, error)
            } else if (response == null) {
                Logger.d("AuthTransfer", "renewTransferAccount failed. response is null")
                callback.onFailure(null, createNullResponseError())
            } else if (!response.isSuccessful) {
                Logger.v("AuthTransfer", "renewTransferAccount failed.(" + response.result + ").")
                callback.onFailure(
                    null,
                    error = ErrorMapper.toClientError(
                        response, "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "renewTransferAccount"
                    )
                )
            } else {
                try {
                    val transferAccountInfo =
                        ValueObject.fromJson(JsonUtil.toJSONString(response.transfer), TransferAccountInfo::class.java)
                    callback.onSuccess(transferAccountInfo)
                } catch (e: Exception) {
                    Logger.e("AuthTransfer", "An exception occurred from renewTransferAccount : " + e.message)
                    callback.onFailure(
                        null,
                        GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", GamebaseError.INVALID_JSON_FORMAT, e)
                    )
                }
            }
        }
    }

    // In AUTO mode the password may be omitted; otherwise it has to match PASSWORD_PATTERN.
    fun isValidRenewConfiguration(config: TransferAccountRenewConfiguration): Boolean {
        // Only the combination of a null password and AUTO mode skips the pattern check. A
        // non-null password is still checked in AUTO mode, so AUTO with "abc 1" fails because a
        // space is outside the pattern.
        if (config.accountPassword == null && config.renewalModeType == RenewalModeType.AUTO) {
            return true
        }
        return isValidPassword(config.accountPassword)
    }

    fun isValidPassword(password: String?): Boolean {
        // The pattern is compiled again on every call.
        val pattern = Pattern.compile(AccountPatterns.PASSWORD_PATTERN)
        // A null password is rejected outright. matches() requires the whole string to fit the
        // pattern, so "pass#1" passes, while "pass word" and "pässe" fail on the space and the
        // accented letter.
        return if (password == null) {
            false
        } else pattern.matcher(password).matches()
    }
}
