package com.pridalio.android.gamebase.auth.transfer.data

/**
 * How the transfer account is renewed: the server makes the new value (AUTO) or the user gives it
 * (MANUAL). The name is sent to the gateway as "renewalModeType".
 */
enum class RenewalModeType {
    AUTO,
    MANUAL
}
