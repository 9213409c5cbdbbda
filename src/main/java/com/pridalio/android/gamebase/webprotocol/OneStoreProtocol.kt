package com.pridalio.android.gamebase.webprotocol

/**
 * onestore:// : store links are handed to the store app instead of being loaded in the web view,
 * as SchemeProtocol does.
 */
class OneStoreProtocol : SchemeProtocol() {
    companion object {
        @JvmField
        val CREATOR = StatelessCreator({ OneStoreProtocol() }, { size -> arrayOfNulls<OneStoreProtocol>(size) })
    }
}
