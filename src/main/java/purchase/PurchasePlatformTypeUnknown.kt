/*
 * Singleton marker for an unrecognised platform, given no adapter class name by create.
 */
package purchase

object PurchasePlatformTypeUnknown : PurchasePlatformType {
    override fun toString(): String {
        return "PurchasePlatformTypeUnknown"
    }
}
