package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

/**
 * 런칭 서버를 통해 언어 정보를 받아오는 과정에서 사용할 데이터 클래스.
 */
class LanguageByLaunching private constructor() : ValueObject() {

    /**
     * ISO639 표준 기준 언어 코드 정보. (ex: en)
     */
    var defaultLanguage: String? = null

    /**
     * [defaultLanguage] 값 기준 언어 + ISO3166 표준 기준 국가 코드 정보 (ex: en_US)
     */
    var deviceLanguage: String? = null

    companion object {
        private const val ERROR_KEY = "language"

        /**
         * 예외의 추가 정보에서 언어 정보를 읽는다. 실패하면 null을 반환한다.
         */
        fun fromException(exception: GamebaseException): LanguageByLaunching? {
            // Any failure while reading or parsing the "language" extra returns null, so callers
            // can test for null instead of catching.
            return try {
                fromJson(exception.getExtraString(ERROR_KEY), LanguageByLaunching::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
