// Stand-in for androidx.credentials' CredentialManager: asks the device's credential providers for
// a credential. No provider is installed here, so getCredential always fails with
// TYPE_NO_CREDENTIAL; clearing the credential state has nothing to clear and reports success on
// the given executor.
package androidx.credentials

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import java.util.concurrent.Executor

class CredentialManager private constructor(private val context: Context) {

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        throw GetCredentialException(
            GetCredentialException.TYPE_NO_CREDENTIAL,
            "No credential provider offers a credential for ${request.credentialOptions.size} option(s)"
        )
    }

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
