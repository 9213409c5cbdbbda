/*
 * Reports a product's purchase result as a JSONObject, or as a GamebaseException.
 */
package app.purchase.callback

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

interface JsonResultCallback : PurchaseCallback {

    fun onJsonResult(productId: String, jsonResult: JSONObject?, error: GamebaseException?)

}
