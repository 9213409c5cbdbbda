// Stand-in for androidx.credentials' CredentialManager: asks the device's credential providers for
// a credential. The one provider here is Google's: it offers the device's Google account (the
// first account of type com.google in AccountManager) for a Google ID token option, and hands
// back its ID token credential; with no Google account on the device, or no such option,
// getCredential fails with TYPE_NO_CREDENTIAL. The ID token is an unsigned JWT whose subject and
// email are the account's name and whose audience is the requested server client id. Clearing
// the credential state has nothing to clear and reports success on the given executor.
package androidx.credentials

import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.json.JSONObject

class CredentialManager private constructor(private val context: Context) {

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val option = request.credentialOptions.firstOrNull {
            it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        }
        val account = AccountManager.get(context).getAccountsByType("com.google").firstOrNull()
        if (option == null || account == null) {
            throw GetCredentialException(
                GetCredentialException.TYPE_NO_CREDENTIAL,
                "No credential provider offers a credential for ${request.credentialOptions.size} option(s)"
            )
        }
        val claims = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", option.requestData.getString("serverClientId"))
            .put("sub", account.name)
            .put("email", account.name)
        val data = Bundle().apply {
            putString(GoogleIdTokenCredential.BUNDLE_KEY_ID, account.name)
            putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, "${part(JSONObject().put("alg", "none"))}.${part(claims)}.")
        }
        return GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
    }

    private fun part(json: JSONObject): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray())

    fun clearCredentialStateAsync(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        executor.execute { callback.onResult(null) }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): CredentialManager = CredentialManager(context)
    }
}
