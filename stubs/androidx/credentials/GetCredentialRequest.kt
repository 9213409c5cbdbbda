// Stand-in for androidx.credentials' GetCredentialRequest: the options a credential request asks
// for.
package androidx.credentials

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {

    class Builder {
        private val options = mutableListOf<CredentialOption>()

        fun addCredentialOption(credentialOption: CredentialOption): Builder {
            options.add(credentialOption)
            return this
        }

        fun build(): GetCredentialRequest = GetCredentialRequest(options.toList())
    }
}
