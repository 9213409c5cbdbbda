/*
 * Builds IapResult errors: code -2 with the fixed NOT_SUPPORTED_MESSAGE or a given message, and
 * code 5 with a given message through the two-argument constructor.
 */
package app.iap.delegate

import iap.core.IapResult

object IapErrorFactory {

    const val NOT_SUPPORTED_MESSAGE = "Not supported module"

    @JvmStatic
    fun createNotSupportedError(): IapResult
        = IapResult(-2, NOT_SUPPORTED_MESSAGE, null)

    @JvmStatic
    fun createNotSupportedErrorWithMessage(message: String): IapResult
        = IapResult(-2, message, null)

    @JvmStatic
    fun createFailureError(message: String): IapResult
        = IapResult(5, message)

}
