/*
 * Exception with a required message; the cause is optional and defaults to null.
 */
package com.pridalio.android.gamebase.purchase.toastiap.iap

class GbIapServiceNotInitException : Exception {

    constructor(message: String, cause: Throwable?) : super(message, cause)

    constructor(message: String) : this(message, null)

}
