/*
 * Holds one store purchase's item id, developer payload and user id. The constructor is private,
 * so a Builder creates it; its setters chain in any order, and build checks only the item id.
 */
package purchase

/**
 * Parameters of one store purchase: the store's item id, the developer payload and the user.
 */
class PurchaseParams private constructor(
    val productId: String,
    val payload: String?,
    val accountId: String?
) {
    override fun toString(): String {
        return "PurchaseParams(productId=$productId, payload=$payload, accountId=$accountId)"
    }

    class Builder {
        private var marketItemId: String? = null
        private var developerPayload: String? = null
        private var userId: String? = null

        fun setMarketItemId(marketItemId: String): Builder = apply { this.marketItemId = marketItemId }

        fun setDeveloperPayload(developerPayload: String?): Builder = apply { this.developerPayload = developerPayload }

        fun setUserId(userId: String?): Builder = apply { this.userId = userId }

        fun build(): PurchaseParams {
            // Copying into a local lets the compiler treat id as a non-null String after require.
            val id = marketItemId
            // Throws IllegalArgumentException when no item id was set or it is empty; an unset
            // payload or user stays null.
            require(!id.isNullOrEmpty()) { "Market item id cannot be null or empty." }
            return PurchaseParams(id, developerPayload, userId)
        }
    }
}
