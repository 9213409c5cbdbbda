// Stand-in for androidx.credentials' ClearCredentialException: a failed clearing of the credential
// state, with its type.
package androidx.credentials.exceptions

open class ClearCredentialException(val type: String, val errorMessage: CharSequence? = null) :
    Exception(errorMessage?.toString())
