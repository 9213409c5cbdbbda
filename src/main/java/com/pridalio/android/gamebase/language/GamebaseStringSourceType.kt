package com.pridalio.android.gamebase.language

/**
 * Where a localized-strings (or other text) resource is loaded from.
 */
enum class GamebaseStringSourceType {
    /** A file bundled with the SDK. */
    FILE,

    /** A file under the app's assets. */
    ASSET,

    /** A URL. */
    NETWORK,

    /** A raw resource. */
    RAW
}
