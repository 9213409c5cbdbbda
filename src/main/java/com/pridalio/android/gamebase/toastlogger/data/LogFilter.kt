package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 로깅 SDK의 로그 필터 설정을 정의하는 클래스
 */
data class LogFilter(val name: String) : ValueObject()
