package com.pridalio.android.gamebase.auth.transfer.data

/**
 * What a renewal replaces: the password only, or both id and password. The name is sent to the
 * gateway as "renewalTargetType".
 */
enum class RenewalTargetType {
    PASSWORD,
    ID_PASSWORD
}
