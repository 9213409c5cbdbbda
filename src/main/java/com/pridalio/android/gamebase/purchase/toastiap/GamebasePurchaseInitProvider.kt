/*
 * A content provider used only for its onCreate hook, which registers the singleton purchase
 * receiver for the PURCHASES_UPDATED broadcast action. No data is served: every query, type,
 * insert, delete and update call returns null or 0. If the provider has no context, the safe calls
 * skip registration and no promotion events arrive.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build

import androidx.annotation.Keep

@Keep
class GamebasePurchaseInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val intentFilter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
        // From API 33 (TIRAMISU) on, registerReceiver needs an explicit export flag;
        // RECEIVER_EXPORTED lets broadcasts sent by other apps reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(
                GamebasePurchaseBroadcastReceiver,
                intentFilter,
                Context.RECEIVER_EXPORTED
            )
        }
        else {
            context?.registerReceiver(GamebasePurchaseBroadcastReceiver, intentFilter)
        }

        // onCreate's return value reports whether the provider loaded; here it is false even after
        // registration.
        return false
    }

    /**
     * The data operations below are inert stubs; callers always get null or 0.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

}
