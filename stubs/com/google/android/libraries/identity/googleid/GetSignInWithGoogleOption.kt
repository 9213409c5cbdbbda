// Stand-in for the Google ID library's GetSignInWithGoogleOption: asks for a "Sign in with Google"
// credential for a server client id.
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

class GetSignInWithGoogleOption private constructor(val serverClientId: String) :
    CredentialOption(
        GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
        Bundle().apply { putString("serverClientId", serverClientId) }
    ) {

    class Builder(private val serverClientId: String) {
        fun build(): GetSignInWithGoogleOption = GetSignInWithGoogleOption(serverClientId)
    }
}
