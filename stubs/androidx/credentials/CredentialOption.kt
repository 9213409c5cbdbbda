// Stand-in for androidx.credentials' CredentialOption: one kind of credential a request asks for.
package androidx.credentials

import android.os.Bundle

abstract class CredentialOption(val type: String, val requestData: Bundle)
