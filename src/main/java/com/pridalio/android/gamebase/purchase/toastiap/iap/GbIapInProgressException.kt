package com.pridalio.android.gamebase.purchase.toastiap.iap

/**
 * Thrown when a purchase is started while another one is still in progress.
 */
class GbIapInProgressException : Exception {

    constructor(message: String, cause: Throwable?) : super(message, cause)

    constructor(message: String) : this(message, null)

}
