/*
 * Holds the last logged-in info and an in-progress flag, which subclasses set through protected
 * setters while they load. Callers can read the info directly. They can also suspend in
 * waitAndGetLastLoggedInInfo, which polls the flag until loading ends or the timeout runs out.
 */
package com.pridalio.android.gamebase.auth.strategy

import com.pridalio.android.gamebase.AuthLastLoggedInInfo
import com.pridalio.android.gamebase.base.GamebaseError
import kotlinx.coroutines.delay
import tokenmanager.GBTokenManager

internal abstract class GBTokenManagerBase : GBTokenManager {
    /**
     * Starts as an empty AuthLastLoggedInInfo, so readers get a non-null value before any load.
     */
    private var lastLoggedInInfo: AuthLastLoggedInInfo = AuthLastLoggedInInfo()
    private var inProgress: Boolean = false

    override fun isInProgress(): Boolean {
        return inProgress
    }

    override fun getLastLoggedInInfo(): AuthLastLoggedInInfo {
        return lastLoggedInInfo
    }

    /**
     * Example: timeoutSec 1 gives 1000 ms, which allows at most five 200 ms delays before the
     * final check. The result is the info read once the flag has cleared.
     */
    override suspend fun waitAndGetLastLoggedInInfo(timeoutSec: Int): Result<AuthLastLoggedInInfo> {
        val loginInfo: AuthLastLoggedInInfo
        // Polls every 200 ms, so 3 seconds allows at most 15 checks. A timeout of zero or less
        // does not wait, and fails only while loading is still in progress.
        var timeoutRemainedMilliSec = timeoutSec * 1000
        val tryTerm = 200 // 0.2 sec

        try {
            while (isInProgress() && timeoutRemainedMilliSec > 0) {
                delay(tryTerm.toLong())
                timeoutRemainedMilliSec -= tryTerm
            }
        } catch (e: InterruptedException) {
            val gbException = GamebaseError.newError(
                    "com.pridalio.android.gamebase.auth.strategy.GBTokenManagerBase",
                    999,
                    e
            )
            return Result.failure(gbException)
        }

        // Fails only when loading is still in progress after the wait.
        if (isInProgress()) {
            val gbException = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.strategy.GBTokenManagerBase",
                    101,
                    "Process is not finished yet."
            )
            return Result.failure(gbException)
        }

        loginInfo = getLastLoggedInInfo()
        return Result.success(loginInfo)
    }

    protected fun setLastLoggedInInfo(lastLoggedInInfo: AuthLastLoggedInInfo) {
        this.lastLoggedInInfo = lastLoggedInInfo
    }

    protected fun setInProgress(inProgress: Boolean) {
        this.inProgress = inProgress
    }

    /**
     * Returns the same object as getLastLoggedInInfo, for use by subclasses.
     */
    protected val loggedInInfo: AuthLastLoggedInInfo
        get() = lastLoggedInInfo
}
