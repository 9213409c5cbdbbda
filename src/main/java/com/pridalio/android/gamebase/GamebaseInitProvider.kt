/*
 * Activates the Gamebase SDK when the app process starts, through a ContentProvider whose only
 * real work is in onCreate. onCreate raises the log level, sets up logging and the toast logger,
 * and calls activeApp. It then restores the earlier level. The query, insert, update, delete and
 * getType methods return null or 0, so the provider serves no content.
 */
package com.pridalio.android.gamebase

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.log.Logger
import logging2.GamebaseToastLogger

/**
 * 자동으로 Gamebase SDK를 active 시켜주는 class 입니다.
 */
@Keep
class GamebaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // 활성화 중에는 로그 레벨을 2로 두고, 그 사이에 변경되지 않았다면 원래 레벨로 되돌린다.
        val currentLogLevel = Logger.getLogLevel()
        Logger.setLogLevel(2)
        LogPolicyController.initLogger()
        Logger.d(TAG, "Try to active Gamebase SDK.")

        // The provider context can be null, and in that case both the toast logger setup and the
        // activation are skipped, leaving only a log line.
        val context: Context? = context
        if (context != null) {
            // The toast logger is initialized from the manifest before activeApp, with an empty
            // completion callback.
            GamebaseToastLogger.initializeFromManifest(context) { }
            GamebaseCore.getInstance().activeApp(context)
        } else {
            Logger.v(TAG, "Context should not be null.")
        }

        if (Logger.getLogLevel() == 2) {
            Logger.setLogLevel(currentLogLevel)
        }

        return false
    }

    /**
     * Stub: no query is answered, and the same holds for the other data methods below.
     */
    override fun query(
        uri: Uri,
        strings: Array<String>?,
        s: String?,
        strings1: Array<String>?,
        s1: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, s: String?, strings: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        contentValues: ContentValues?,
        s: String?,
        strings: Array<String>?
    ): Int {
        return 0
    }

    companion object {
        private const val TAG = "GamebaseInitProvider"
    }
}
