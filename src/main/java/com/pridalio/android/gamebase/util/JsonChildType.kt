package com.pridalio.android.gamebase.util

// What a path step in a JSON path leads to: an object, or an array ("[]").
internal enum class JsonChildType {
    OBJECT,
    ARRAY,
}
