package auth.mapping

import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.base.GamebaseException

interface AuthMappingApi {

    /**
     * Requests removing the mapping of [providerName] for the user [userId].
     * The result is passed to [callback].
     */
    fun removeMapping(
        providerName: String, userId: String, accessToken: String,
        callback: RemoveMappingCallback
    )

    /**
     * Requests adding a mapping for the user [userId] with the given provider
     * configuration and credential. The result is passed to [callback].
     */
    fun addMapping(
        userId: String, accessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthCredential,
        callback: AddMappingCallback
    )

    /**
     * Requests adding a mapping forcibly, using [forcingMappingKey].
     * The result is passed to [callback].
     */
    fun addMappingForcibly(
        userId: String,
        accessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthCredential,
        callback: AddMappingCallback
    )

    /**
     * Requests adding a mapping forcibly with [forcingMappingTicket].
     * The result is passed to [callback].
     */
    fun addMappingWithTicket(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        callback: AddMappingCallback
    )

    interface RemoveMappingCallback {
        fun onSuccess(authToken: AuthToken)
        fun onError(authToken: AuthToken?, e: GamebaseException)
    }

    interface AddMappingCallback {
        fun onSuccess(authToken: AuthToken)
        fun onError(authToken: AuthToken?, e: GamebaseException)
    }
}
