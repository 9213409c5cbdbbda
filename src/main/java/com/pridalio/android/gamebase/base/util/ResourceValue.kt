/*
 * Typed result of a manifest or resource read. The type strings match Android resource type names,
 * and NoResource.EMPTY, its only instance, marks a miss.
 */
package com.pridalio.android.gamebase.base.util

sealed class ResourceValue(
    val name: String,
    val type: String,
) {
    class NoResource private constructor() : ResourceValue("", "") {
        companion object {
            val EMPTY = NoResource()
        }
    }

    class StringResource(
        name: String,
        val value: String = "",
    ) : ResourceValue(name, "string")

    class BooleanResource(
        name: String,
        val value: Boolean = false,
    ) : ResourceValue(name, "bool")
}
