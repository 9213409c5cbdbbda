/*
 * Holds a ready-made purchase error for a WebSocket response that is null.
 */
package errors2

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

object PurchaseErrors {


    /**
     * WebSocket response is null.
     */
    val webSocketNullError: GamebaseException = GamebaseError.newErrorWithAppendMessage(
        "com.pridalio.android.gamebase.purchase.GamebasePurchase",
        4999,
        "webSocket response is null"
    )

}
