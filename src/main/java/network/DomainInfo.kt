package network

/**
 * A domain the gateway connection was made to.
 */
data class DomainInfo(val domain: String?)
