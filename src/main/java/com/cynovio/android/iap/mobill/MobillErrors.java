/*
 * Holds shared exceptions for a disabled app and an invalid package, plus factories that wrap a
 * message and cause in a failure or internal-error result from ResultCodes.
 */
package com.cynovio.android.iap.mobill;

abstract class MobillErrors {
    static final MobillException appDisabledError = new MobillException(ResultCodes.APP_DISABLED);
    static final MobillException invalidPackageError = new MobillException(ResultCodes.INVALID_PACKAGE);

    static MobillException wrapFailure(String msg, Throwable cause) {
        return new MobillException(ResultCodes.createFailureResult(msg, cause));
    }

    static MobillException wrapInternalError(String msg, Throwable cause) {
        return new MobillException(ResultCodes.createInternalErrorResult(msg, cause));
    }
}
