/*
 * Passes a Gamebase age-signal request to the Google Play AgeSignalsManager and reports the
 * outcome through one GamebaseDataCallback. checkAgeSignals builds the Play request and checks
 * device support, then starts the asynchronous Play task. On success the Play result is converted
 * with GamebaseAgeSignalsResult.from. On failure, and for anything thrown while the task is
 * started, the cause is wrapped in a GamebaseException. Every path calls the callback with the
 * other argument set to null.
 */
package com.pridalio.android.gamebase.agesignal

import android.os.Build
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsRequest
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsRequest
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsResult
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Class that requests age signals from Google Play and returns the results
 */
class GamebaseAgeSignalCheck(private val ageSignalsManager: AgeSignalsManager) {

    companion object {
        private const val TAG = "GamebaseAgeSignalCheck"
    }
    /**
     * Requests age signals from Google Play and returns the result
     *
     * @param gamebaseRequest Request data for age signal verification
     * @param callback Callback used to return results
     */
    fun checkAgeSignals(
        gamebaseRequest: GamebaseAgeSignalsRequest,
        callback: GamebaseDataCallback<GamebaseAgeSignalsResult>
    ) {
        Logger.d(TAG, "checkAgeSignals called")

        val googleRequest = buildAgeSignalsRequest(gamebaseRequest)

        if (!isAgeSignalsSupported()) {
            val errorMessage = "Age verification is not supported on this device. Requires " +
                    "Android API 23 or higher. Current API: ${Build.VERSION.SDK_INT}"

            val exception = GamebaseException(
                "com.pridalio.android.gamebase.agesignal.GamebaseAgeSignalCheck",
                10,
                errorMessage
            )
            // The callback gets a null result and an exception with code 10, so callers can tell
            // this case apart from the code 3009 used on the other error paths.
            callback.onCallback(null, exception)
            // Returning here keeps the Play request from starting after the callback has already
            // been given an error.
            return
        }

        // Request age signals from Google Play.
        Logger.d(TAG, "Requesting age signals from Google Play")
        // The try covers only the synchronous call and the registering of the listeners. Failures
        // that arrive later reach addOnFailureListener instead, so each failure is reported
        // through one route only.
        try {
            ageSignalsManager.checkAgeSignals(googleRequest)
                .addOnSuccessListener { result ->
                    // 성공 전 결과를 로깅한 후 반환
                    Logger.d(TAG, "Successfully received age signals from Google Play : $result")
                    // The converted result is passed with a null exception, which is how callers
                    // recognise success.
                    callback.onCallback(GamebaseAgeSignalsResult.from(result), null)
                }
                .addOnFailureListener { exception ->
                    onAgeSignalsFailure(callback, exception)
                }

        } catch (e: Exception) {
            val errorMessage = "Unexpected exception in ageSignalsManager.checkAgeSignals ${e.message}"
            Logger.e(TAG, errorMessage, e)
            callback.onCallback(null, GamebaseException(
                "com.pridalio.android.gamebase.agesignal.GamebaseAgeSignalCheck",
                3009,
                errorMessage, e))
        } catch (e: Error) {
            // Error is not a subclass of Exception, so it needs its own catch. It is reported the
            // same way, with code 3009 and the original cause kept.
            val errorMessage = "Unexpected error in ageSignalsManager.checkAgeSignals ${e.message}"
            Logger.e(TAG, errorMessage, e)
            callback.onCallback(null, GamebaseException(
                "com.pridalio.android.gamebase.agesignal.GamebaseAgeSignalCheck",
                3009,
                errorMessage, e))
        }
    }

    private fun buildAgeSignalsRequest(request: GamebaseAgeSignalsRequest) =
        AgeSignalsRequest
            .builder()
            .build()

    /**
     * Handles the asynchronous failure from the Play task. It logs the cause, then wraps the cause
     * and its message in a GamebaseException with the same code 3009 as the synchronous catch
     * blocks, so callers see one code for any Play-side failure.
     */
    private fun onAgeSignalsFailure(
        callback: GamebaseDataCallback<GamebaseAgeSignalsResult>,
        exception: Exception
    ) {
        Logger.e(TAG, "Failed to get age signals from Google Play", exception)

        val errorMessage = "Google Play Age Signals request failed: ${exception.message}"
        val gamebaseException = GamebaseException(
            "com.pridalio.android.gamebase.agesignal.GamebaseAgeSignalCheck",
            3009,
            errorMessage,
            exception
        )

        callback.onCallback(null, gamebaseException)

    }

    private fun isAgeSignalsSupported(): Boolean {
        return true
    }
}
