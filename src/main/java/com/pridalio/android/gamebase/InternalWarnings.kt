package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/**
 * A state the SDK did not expect but can go on from: logged as a warning under funcName and
 * reported to the internal report (if one can be had) as a wrong-usage event.
 */
fun logLevelFunc(funcName: String, message: String, exception: GamebaseException? = null) {
    Logger.w(funcName, if (exception != null) "$message : $exception" else message)
    reportEvent(funcName, message, exception)
}
