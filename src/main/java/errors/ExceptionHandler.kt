/*
 * Strategy that ErrorReporter calls with each reported exception.
 */
package errors

abstract class ExceptionHandler {
    abstract fun handle(exception: Exception)
}
