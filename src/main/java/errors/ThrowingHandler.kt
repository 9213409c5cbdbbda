/*
 * Handler that rethrows every exception, so a report fails at the call site.
 */
package errors

class ThrowingHandler : ExceptionHandler() {
    override fun handle(exception: Exception) {
        throw exception
    }
}
