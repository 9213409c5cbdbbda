package com.pridalio.android.gamebase.solvalix.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Image notices as the launching server sends them (getImageNotices): the page address of the
 * rolling notice, its id, the pages shown in it and when a "never show today" hides it until.
 */
class SolvaLixInfo(
    val address: String = "",
    val rollingSolvaLixId: Long? = null,
    val footerHeight: Int = 0,
    val nextPopupTimeMillis: Long? = null,
    val pageList: List<PageInfo> = emptyList()
) : ValueObject() {

    /**
     * One page of the notice. clickType "openUrl" opens clickScheme, "custom" hands it to the
     * game; the scheme arrives URL-encoded and is decoded before use.
     */
    class PageInfo(
        val solvaLixId: Long = 0,
        var clickScheme: String? = null,
        val clickType: String? = null
    ) : ValueObject() {
        override fun toString(): String = toJsonString()
    }

    override fun toString(): String = toJsonString()
}
