// Stand-in for androidx.credentials' CredentialManagerCallback: told the result or the error of an
// asynchronous credential call.
package androidx.credentials

interface CredentialManagerCallback<R, E : Any> {
    fun onResult(result: R)

    fun onError(e: E)
}
