package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 로깅 SDK의 로그 레벨을 정의하는 클래스
 */
data class LogLevel(val name: String, val priority: Int) : ValueObject() {
    /**
     * Returns JSON text instead of the data class default.
     */
    override fun toString(): String {
        return toJsonString()
    }
}
