/*
 * Declares what a SolvaLix display must offer: showing a notice in an activity with optional
 * configuration, reporting through a completion callback and a string data callback, and receiving
 * errors.
 */
package app.solvalix.ui

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.solvalix.SolvaLixConfiguration
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo

internal interface SolvaLixLauncher {
    fun onError(exception: GamebaseException?)
    fun showSolvaLix2(
        activity: Activity,
        configuration: SolvaLixConfiguration?,
        noticeInfo: SolvaLixInfo,
        callback: GamebaseCallback,
        dataCallback: GamebaseDataCallback<String>
    )
}
