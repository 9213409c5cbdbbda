package com.pridalio.android.gamebase.resource

import java.util.Locale

object LocaleUtil {
    // Language of the device's default locale, e.g. "en".
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language

    // Language code as Gamebase sends it; Java's old codes (iw, in, ji) are turned into the current ones.
    @JvmStatic
    fun getLanguageCode(): String = when (val language = getLanguage()) {
        "iw" -> "he"
        "in" -> "id"
        "ji" -> "yi"
        else -> language
    }
}
