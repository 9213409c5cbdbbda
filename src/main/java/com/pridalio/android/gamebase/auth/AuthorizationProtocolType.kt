package com.pridalio.android.gamebase.auth

/**
 * Protocol of the credential handed to the gateway ("authorization_protocol"). The constant's name
 * is the value sent.
 */
enum class AuthorizationProtocolType {
    oidc
}
