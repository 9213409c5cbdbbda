package com.pridalio.android.gamebase.protocol

/**
 * How gamebase://opencontact?type=... opens the contact page: in the current web view, in a new
 * Gamebase web view, or in the device browser. The names are the values of the type parameter.
 */
@Suppress("EnumEntryName")
enum class OpenContactSchemeType {
    loadurl,
    showwebview,
    openbrowser
}
