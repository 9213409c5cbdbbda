package com.pridalio.android.gamebase.gamenotice.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The game notice as the launching server sends it (getGameNotices): the address of the notice
 * page. An empty url means there is no notice to show.
 */
class GameNoticeInfo(
    val url: String = ""
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
