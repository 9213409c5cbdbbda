/*
 * Singleton marker type selecting the IAP adapter class in PurchaseFactory.create.
 */
package purchase

object PurchasePlatformTypeCynoVioIap : PurchasePlatformType {
    override fun toString(): String {
        return "PurchasePlatformTypeCynoVioIap"
    }
}
