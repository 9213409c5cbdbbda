/*
 * Models one log record as a map of fixed keys plus a separate map of user fields. An entry is
 * made either through Builder, whose setters skip null input and whose build checks the fields
 * before the private constructor copies them, or straight from an app.logger LogRecord. Both paths
 * stamp createTime at construction and store the level as this package's LogLevel, and toString
 * merges both maps into indented JSON.
 */
package com.pridalio.android.gamebase.toastlogger.data

import app.logger.LogLevel as AppLogLevel
import app.logger.LogRecord
import com.pridalio.android.gamebase.Preconditions
import com.pridalio.android.gamebase.base.JsonUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

/**
 * Gamebase 로깅 SDK의 단일 로그 데이터를 정의하는 클래스
 * 로깅 SDK에서 사용하는 데이터 파라메터들에 대한 정보가 담겨져 있다.
 */
class LogEntry {

    /**
     * Keys are logType, logLevel, body, createTime and transactionID; the typed getters below and
     * getData read them.
     */
    private val mData: MutableMap<String, Any?> = HashMap()
    /**
     * Kept outside mData, so allData and getData never show user fields; null until a field is
     * set.
     */
    private var mUserField: MutableMap<String, Any>?

    internal val allData: Map<String, Any?>
        get() = mData

    private constructor(builder: Builder) {
        mData["logType"] = builder.mLogType
        mData["logLevel"] = builder.mLogLevel
        mData["body"] = builder.mLogMessage
        // The time is taken here, not when the builder is made, so it records when build was
        // called.
        mData["createTime"] = System.currentTimeMillis()
        mData["transactionID"] = builder.mTransactionId
        mUserField = builder.mUserField
    }

    constructor(log: LogRecord) {
        mData["logType"] = log.logType
        // Converted so both constructors store the same LogLevel type that the logLevel getter
        // casts to.
        mData["logLevel"] = log.logLevel.toGbLogLevel()
        mData["body"] = log.body
        mData["createTime"] = System.currentTimeMillis()
        mData["transactionID"] = log.transactionId
        mUserField = log.userFields
    }

    internal fun getData(key: String): Any? {
        return mData[key]
    }

    companion object {
        /**
         * LogEntry.Builder 객체를 생성한다.
         *
         * @return LogEntry.Builder 객체
         */
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * LogEntry 클래스를 생성하기 위한 Builder.
     */

    class Builder {
        var mLogType: String? = "NORMAL"
        var mUserField: MutableMap<String, Any>? = null
        var mLogLevel: LogLevel? = AppLogLevel.NONE.toGbLogLevel()
        var mLogMessage: String? = ""
        /**
         * Drawn once per Builder, so two build calls on one builder give entries with the same
         * transactionID unless setTransactionId is used.
         */
        var mTransactionId: String? = UUID.randomUUID().toString()

        /**
         * 설정된 값을 이용해 LogEntry 객체를 생성한다.
         *
         * @return LogEntry 객체
         */
        fun build(): LogEntry {
            // Setters never store null, or empty type and id values, so these checks can only fail
            // when the public fields are assigned directly.
            Preconditions.checkNotEmptyString(this.mLogType, "Log type cannot be null or empty.")
            Preconditions.checkNotNull(this.mLogLevel, "Log level cannot be null.")
            Preconditions.checkNotNull(this.mLogMessage, "Log message cannot be null.")
            Preconditions.checkNotEmptyString(this.mTransactionId, "Log transaction id cannot be null or empty.")
            return LogEntry(this)
        }

        fun setLogLevel(logLevel: LogLevel?): Builder {
            if (logLevel != null) {
                mLogLevel = logLevel
            }
            return this
        }

        fun setLogMessage(logMessage: String?): Builder {
            if (logMessage != null) {
                mLogMessage = logMessage
            }
            return this
        }

        /**
         * Unlike setLogMessage, an empty string is ignored here and the previous value kept.
         */
        fun setLogType(logType: String?): Builder {
            if (logType != null && logType.isNotEmpty()) {
                mLogType = logType
            }
            return this
        }

        fun setTransactionId(transactionId: String?): Builder {
            if (transactionId != null && transactionId.isNotEmpty()) {
                mTransactionId = transactionId
            }
            return this
        }

        fun setUserField(key: String?, value: Any?): Builder {
            if (key != null && value != null) {
                if (mUserField == null) {
                    mUserField = HashMap()
                }
                // This same map is handed to the built entry, so calls after build also change
                // entries already built from this builder.
                mUserField!![key] = value
            }
            return this
        }

        fun setUserFields(fields: Map<String, Any>?): Builder {
            if (fields != null && fields.isNotEmpty()) {
                if (mUserField == null) {
                    mUserField = HashMap()
                }
                // putAll overwrites keys already present; an empty map leaves the field null.
                mUserField!!.putAll(fields)
            }
            return this
        }
    }

    val createTime: Long
        get() = mData["createTime"] as Long

    val logLevel: LogLevel
        get() = mData["logLevel"] as LogLevel

    val logMessage: String
        get() = mData["body"] as String

    val logType: String
        get() = mData["logType"] as String

    val transactionId: String
        get() = mData["transactionID"] as String

    fun getUserField(key: String?): Any? {
        return if (mUserField != null && key != null) {
            mUserField!![key]
        } else null
    }

    /**
     * Returns the stored map itself, or null if no field was ever set.
     */
    fun getUserFields(): Map<String, Any>? {
        return mUserField
    }

    fun setUserField(key: String?, value: Any?) {
        if (key != null && value != null) {
            if (mUserField == null) {
                mUserField = HashMap()
            }
            mUserField!![key] = value
        }
    }

    fun setUserFields(fields: Map<String, Any>?) {
        if (fields != null && fields.isNotEmpty()) {
            if (mUserField == null) {
                mUserField = HashMap()
            }
            mUserField!!.putAll(fields)
        }
    }

    override fun toString(): String {
        return try {
            val userFieldSection = if (mUserField != null) JsonUtil.toJSONObject(mUserField) as JSONObject else null
            // putOpt replaces the LogLevel object with its name and, when there are no user
            // fields, adds nothing; toString(2) indents by two spaces.
            JSONObject(mData).putOpt("logLevel", logLevel.name).putOpt("userFields", userFieldSection).toString(2)
        } catch (e: JSONException) {
            e.printStackTrace()
            // Falls back to Any.toString, the class name and hash code.
            super.toString()
        }
    }

}
