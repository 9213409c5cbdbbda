/*
 * Routes reported exceptions to a replaceable ExceptionHandler. When none is passed in, a
 * ThrowingHandler is installed, so report() rethrows the exception to its caller.
 */
package errors

class ErrorReporter @JvmOverloads constructor(
    private var handler: ExceptionHandler? = null
) {

    init {
        if (handler == null) {
            setHandler(ThrowingHandler())
        }
    }

    fun setHandler(validateDecorator: ExceptionHandler) {
        this.handler = validateDecorator
    }

    fun report(exception: Exception) {
        handler?.handle(exception)
    }

    fun reportMessage(message: String) {
        // Wraps the text in a RuntimeException so handlers only ever receive exceptions.
        report(RuntimeException(message))
    }
}
