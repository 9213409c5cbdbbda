package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The notice that launching asks the app to show before the game starts ("launching.notice"): a
 * title, a message and, optionally, the address of a page with the details.
 */
class LaunchingAlertNotice(
    val title: String? = null,
    val message: String? = null,
    val url: String? = null
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
