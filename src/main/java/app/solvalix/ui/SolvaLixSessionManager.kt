package app.solvalix.ui

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration
import com.pridalio.android.gamebase.solvalix.view.SolvaLixView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps what belongs to each shown image notice, by notice id: its close and event callbacks, its
 * configuration and its view. Ids come from one counter, so the counter's value is the id of the
 * notice started last. Ending a session calls its close callback once and forgets the session.
 */
internal object SolvaLixSessionManager {

    private class Session(
        val closeCallback: GamebaseCallback?,
        val dataCallback: GamebaseDataCallback<String>?
    ) {
        @Volatile
        var configuration: SolvaLixConfiguration? = null

        @Volatile
        var view: SolvaLixView? = null
    }

    /** The id of the notice started last. */
    val currentNoticeId = AtomicLong(0)

    private val sessions = ConcurrentHashMap<Long, Session>()

    fun sessionCounter(): AtomicLong = currentNoticeId

    fun startSession(
        noticeId: Long,
        closeCallback: GamebaseCallback?,
        dataCallback: GamebaseDataCallback<String>?
    ) {
        sessions[noticeId] = Session(closeCallback, dataCallback)
    }

    /**
     * Stores the configuration for the notice; a null one is replaced by the defaults.
     */
    fun applyConfiguration(noticeId: Long, configuration: SolvaLixConfiguration?): SolvaLixConfiguration {
        val applied = configuration ?: SolvaLixConfiguration.newBuilder().build()
        sessions[noticeId]?.configuration = applied
        return applied
    }

    fun getConfiguration(noticeId: Long): SolvaLixConfiguration =
        sessions[noticeId]?.configuration ?: SolvaLixConfiguration.newBuilder().build()

    fun getDataCallback(noticeId: Long): GamebaseDataCallback<String>? = sessions[noticeId]?.dataCallback

    fun registerView(noticeId: Long, view: SolvaLixView) {
        sessions[noticeId]?.view = view
    }

    fun getView(noticeId: Long): SolvaLixView? = sessions[noticeId]?.view

    /**
     * Ends the session: it is removed first, so a second end for the same id calls nothing.
     */
    fun endSession(noticeId: Long, error: GamebaseException?) {
        val session = sessions.remove(noticeId) ?: return
        session.closeCallback?.onCallback(error)
    }
}
