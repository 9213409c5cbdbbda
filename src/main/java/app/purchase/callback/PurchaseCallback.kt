package app.purchase.callback

/**
 * Common type of the purchase module's listeners; each listener is called only for the kinds
 * (ReceiptCallback, ReceiptListener, PurchaseReceiptsCallback, JsonResultCallback) it implements.
 */
interface PurchaseCallback
