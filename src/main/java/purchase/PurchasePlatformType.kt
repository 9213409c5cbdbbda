package purchase

/**
 * The payment platform that the purchase module hands its requests to.
 */
sealed interface PurchasePlatformType
