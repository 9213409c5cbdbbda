/*
 * Classifies a GamebaseException by its numeric code. A null exception counts as success and as
 * neither a login nor a payment error. isFailure is the exact negation of isSuccess, so a non-null
 * exception whose code is 0 is not a failure.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

object ErrorPredicates {
    @JvmStatic
    fun isLoginError(e: GamebaseException?): Boolean {
        if (e == null) {
            return false
        }
        return e.code == 3001
                || e.code == 4002
    }

    @JvmStatic
    fun isPaymentError(e: GamebaseException?): Boolean {
        if (e == null) {
            return false
        }
        return e.code == 6048
                || e.code == 3009
                || e.code == 4201
                || e.code == 5101
    }

    @JvmStatic
    fun isFailure(e: GamebaseException?): Boolean {
        return !isSuccess(e)
    }

    @JvmStatic
    fun isSuccess(e: GamebaseException?): Boolean {
        if (e == null) {
            return true // No error is a successful case.
        }
        // Only code 0 counts as success; for example, code 3001 makes isSuccess false and
        // isLoginError true.
        return e.code == 0
    }
}
