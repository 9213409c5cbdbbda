package gamebase.auth.appleid

/**
 * Version constant that AppleIdAuthAdapter returns from getAdapterVersion and logs during
 * initialize.
 */
object AuthModuleVersion {
    const val VERSION = "2.82.0"
}
