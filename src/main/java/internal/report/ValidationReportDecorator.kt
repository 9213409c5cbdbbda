/*
 * Reports a caught exception as wrong usage, wrapped in an invalid-parameter error that names the
 * method one frame above where the exception was created.
 */
package internal.report

import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import errors.ExceptionHandler

class ValidationReportDecorator(val internalReport: GamebaseInternalReport) : ExceptionHandler() {
    override fun handle(exception: Exception) {
        val tag = "InternalReportValidateDecorator"
        val message = "Validation of parameter failed."
        // This text is kept when the stack trace has fewer than two frames, because index 1 then
        // throws and the empty catch leaves the value unchanged.
        var place = "exception.stackTrace[1] is null"

        try {
            // Frame 0 is where the exception was created, so frame 1 is its caller.
            val element = exception.stackTrace[1]
            place = "${element.className}.${element.methodName}(line : ${element.lineNumber})"
        } catch (ignore: Exception) {
        }


        internalReport.reportWrongUsage(
            tag,
            message,
            GamebaseError.newError(place, GamebaseError.INVALID_PARAMETER, exception)
        )
    }
}
