// Stand-in for androidx.credentials' GetCredentialResponse: the credential a provider handed back.
package androidx.credentials

class GetCredentialResponse(val credential: Credential)
