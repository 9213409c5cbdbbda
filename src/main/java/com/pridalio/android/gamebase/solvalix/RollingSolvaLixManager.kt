/*
 * Shows a rolling notice: each call opens a session in SolvaLixSessionManager under a new counter
 * id, decodes the pages' click schemes, and then either ends the session at once or hands off to
 * SolvaLixRollingView. Display depends on the locally stored next-show time for ROLLING ids. That
 * store is first pruned down to the current id only. The early exits, the view's close lambda and
 * onError all end the session by its id.
 */
package com.pridalio.android.gamebase.solvalix

import android.app.Activity
import app.solvalix.ui.SolvaLixSessionManager
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import com.pridalio.android.gamebase.solvalix.util.updateLocalNextTimeData
import com.pridalio.android.gamebase.solvalix.util.shouldShowId
import com.pridalio.android.gamebase.solvalix.view.SolvaLixRollingView
import java.net.URLDecoder
import app.solvalix.ui.SolvaLixLauncher

class RollingSolvaLixManager : SolvaLixLauncher {
    private val noticeType = SolvaLixType.ROLLING
    
    override fun showSolvaLix2(
        activity: Activity,
        configuration: SolvaLixConfiguration?,
        solvaLixInfo: SolvaLixInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>
    ) {
        Logger.v("RollingSolvaLixManager", "showNotice() - Rolling")

        // The counter is incremented before the session starts, so one id keys the session, its
        // configuration and the view; onError reads the counter's current value and so targets
        // only the latest session.
        val id = SolvaLixSessionManager.sessionCounter().incrementAndGet()
        SolvaLixSessionManager.startSession(id, closeCallback, eventCallback)
        val config = SolvaLixSessionManager.applyConfiguration(id, configuration)
        solvaLixInfo.pageList.forEach { pageInfo ->
            // 디코딩에 실패하면 빈 문자열로 설정
            pageInfo.clickScheme =
                    try {
                        // Decoding assigns back into the shared pageInfo objects, so callers see
                        // the decoded schemes afterwards.
                        URLDecoder.decode(pageInfo.clickScheme, "utf-8")
                    } catch (e: Exception) {
                        ""
                    }
        }
        val rollingSolvaLixId = solvaLixInfo.rollingSolvaLixId
        // A missing id ends the session with error 8003 before any stored time data is touched.
        if (rollingSolvaLixId == null) {
            val gamebaseException =
                    GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.solvalix.RollingSolvaLixManager",
                            8003,
                            "rollingSolvaLixId should not be null."
                    )
            SolvaLixSessionManager.endSession(id, gamebaseException)
            return
        }

        // 서버와 동기화하는 로직
        val solvaLixIdList = listOf(rollingSolvaLixId)
        // Passing only the current id drops every other saved ROLLING entry and any expired one;
        // e.g. saved {5: future, 7: future} with id 7 leaves {7: future}.
        updateLocalNextTimeData(noticeType, solvaLixIdList)

        // 동기화된 로컬 정보로 현재 id 를 보여줄지 확인
        val hideCurrent = !shouldShowId(noticeType, rollingSolvaLixId)
        // Hidden means the stored next time is still ahead of now; the session then ends with a
        // null error.
        if (hideCurrent) {
            SolvaLixSessionManager.endSession(id, null)
            return
        }

        showRollingNotice(activity, config, id, solvaLixInfo)
    }

    private fun showRollingNotice(
            activity: Activity,
            config: SolvaLixConfiguration,
            id: Long,
            solvaLixInfo: SolvaLixInfo
    ) {
        val rollingView =
                SolvaLixRollingView(
                        activity,
                        id,
                        config.backgroundColor,
                        solvaLixInfo,
                        {
                            // Whatever the view passes to this lambda becomes the error the
                            // session ends with.
                            SolvaLixSessionManager.endSession(id, it)
                        }
                )

        rollingView.show()
    }

    override fun onError(error: GamebaseException?) {
        val id = SolvaLixSessionManager.sessionCounter().get()
        val solvaLixView = SolvaLixSessionManager.getView(id)
        // The view may already be gone, so hide is skipped on null while the session still ends.
        solvaLixView?.hide()

        SolvaLixSessionManager.endSession(id, error)
    }
}
