package purchase

/**
 * What receipts and subscription statuses share: the user, the store's item id and the
 * gamebaseProductId that is filled in from the server's product list.
 */
interface PurchaseInfo {
    var userId: String
    val marketItemId: String?
    var gamebaseProductId: String?
}
