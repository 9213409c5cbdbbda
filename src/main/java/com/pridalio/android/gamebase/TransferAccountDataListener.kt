/*
 * Adapts a query-transfer-account result to a GamebaseDataCallback. Success gives the caller the
 * info and no error. Failure logs the exception first, then gives the info and exception, each
 * possibly null.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import transfer.TransferAccountApi

class TransferAccountDataListener(
    private val callback: GamebaseDataCallback<TransferAccountInfo>
) : TransferAccountApi.QueryTransferAccountCallback {
    override fun onSuccess(info: TransferAccountInfo?) {
        callback.onCallback(info, null)
    }

    override fun onFailure(info: TransferAccountInfo?, e: GamebaseException?) {
        Logger.d("GamebaseAuth", e.toString())
        callback.onCallback(info, e)
    }
}
