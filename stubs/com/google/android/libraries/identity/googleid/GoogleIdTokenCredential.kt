// Stand-in for the Google ID library's GoogleIdTokenCredential: a Google ID token and the account's
// profile, read from the data of a credential of TYPE_GOOGLE_ID_TOKEN_CREDENTIAL. The data holds
// the BUNDLE_KEY_* entries; a missing id or ID token makes it unparsable.
package com.google.android.libraries.identity.googleid

import android.net.Uri
import android.os.Bundle
import androidx.credentials.CustomCredential

class GoogleIdTokenCredential private constructor(
    val id: String,
    val idToken: String,
    val displayName: String?,
    val givenName: String?,
    val familyName: String?,
    val profilePictureUri: Uri?,
    data: Bundle
) : CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data) {

    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        const val BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID"
        const val BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"
        const val BUNDLE_KEY_DISPLAY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME"
        const val BUNDLE_KEY_GIVEN_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME"
        const val BUNDLE_KEY_FAMILY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME"
        const val BUNDLE_KEY_PROFILE_PICTURE_URI =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI"

        @JvmStatic
        fun createFrom(data: Bundle): GoogleIdTokenCredential {
            val id = data.getString(BUNDLE_KEY_ID)
                ?: throw GoogleIdTokenParsingException("credential data has no id")
            val idToken = data.getString(BUNDLE_KEY_ID_TOKEN)
                ?: throw GoogleIdTokenParsingException("credential data has no ID token")
            return GoogleIdTokenCredential(
                id,
                idToken,
                data.getString(BUNDLE_KEY_DISPLAY_NAME),
                data.getString(BUNDLE_KEY_GIVEN_NAME),
                data.getString(BUNDLE_KEY_FAMILY_NAME),
                data.getString(BUNDLE_KEY_PROFILE_PICTURE_URI)?.let { Uri.parse(it) },
                data
            )
        }
    }
}
