/*
 * Adapts an issue-transfer-account result to a GamebaseDataCallback. Success passes the info with
 * a null error. Failure logs the exception, then passes the info with that exception, and both may
 * be null.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import transfer.TransferAccountApi

class TransferAccountDataCallback(
    private val callback: GamebaseDataCallback<TransferAccountInfo>
) : TransferAccountApi.IssueTransferAccountCallback {
    override fun onSuccess(info: TransferAccountInfo?) {
        callback.onCallback(info, null)
    }

    override fun onFailure(info: TransferAccountInfo?, e: GamebaseException?) {
        Logger.d("GamebaseAuth", e.toString())
        callback.onCallback(info, e)
    }
}
