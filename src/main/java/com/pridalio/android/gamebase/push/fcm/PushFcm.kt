/*
 * Validates the FCM push setup before use. It reads a comma-separated list of string resource
 * names from manifest metadata and checks that each one resolves to a valid string resource id.
 * The first missing name yields an error with code 5999 naming it, and any thrown exception is
 * wrapped with the same code. A null result means the check passed or there was nothing to check.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.util.getManifestString
import com.pridalio.android.gamebase.resource.ResourceIdResolver

@Keep
object PushFcm : Pushable {
    override val adapterVersion: String
        get() = "2.82.0"

    override fun validate(context: Context): GamebaseException? {
        try {
            val values = getManifestString(context, "com.gamebase.sdk.push.firebase.resources_validate", null, false).first
            // If the metadata key is absent, no resources are required and validation succeeds.
            if (values != null) {
                // Entries are not trimmed, so "a, b" looks up " b" with its leading space as part
                // of the name.
                for (value in values.split(",")) {
                    val resourceId = ResourceIdResolver.getResourceId(context, value, "string")
                    if (!ResourceIdResolver.isValidResourceId(resourceId)) {
                        return GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.push.fcm.PushFcm",
                            5999,
                            "While using the Push-FCM module, the '$value' value is not defined."
                        )
                    }
                }
            }

            return null
        } catch (exception: Exception) {
            return GamebaseException("com.pridalio.android.gamebase.push.fcm.PushFcm", 5999, exception)
        }
    }
}
