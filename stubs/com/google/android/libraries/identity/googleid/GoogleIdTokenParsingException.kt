// Stand-in for the Google ID library's GoogleIdTokenParsingException: credential data that is not a
// Google ID token.
package com.google.android.libraries.identity.googleid

class GoogleIdTokenParsingException(message: String) : Exception(message)
