/*
 * Adapts a renew-transfer-account result to a GamebaseDataCallback. Success forwards the info with
 * a null error. Failure logs the exception and forwards the info with it; either may be null.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import transfer.TransferAccountApi

class TransferAccountDataHandler(
    private val callback: GamebaseDataCallback<TransferAccountInfo>
) : TransferAccountApi.RenewTransferAccountCallback {
    override fun onSuccess(info: TransferAccountInfo?) {
        callback.onCallback(info, null)
    }

    override fun onFailure(info: TransferAccountInfo?, e: GamebaseException?) {
        Logger.d("GamebaseAuth", e.toString())
        callback.onCallback(info, e)
    }
}
