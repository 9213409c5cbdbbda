package com.pridalio.android.gamebase.language

import localization.impl.LocalizedStringContainerImpl

/**
 * The constructors are private, so instances come only from the companion factories.
 */
class LocalizedStringsResult private constructor(
    container: LocalizedStringContainerImpl?,
    val status: Status,
    val exception: Exception? = null
) {
    /**
     *  로딩한 문자열들을 담고 있는 객체.
     */
    val container: LocalizedStringContainerImpl = container ?: LocalizedStringContainerImpl()

    /**
     * A null raw string gives an empty container, so container is never null, even for FAIL
     * results.
     */
    private constructor(localizedStringsRaw: String?, status: Status, exception: Exception? = null) :
            this(
                container = if (localizedStringsRaw != null) {
                    LocalizedStringContainerImpl(localizedStringsRaw)
                } else {
                    LocalizedStringContainerImpl()
                },
                status = status,
                exception = exception
            )

    /**
     *  문자열을 성공적으로 로딩하여, 올바른 포맷팅 손실 없이 이 인스턴스가 생성되면 true를 반환한다.
     */
    val isSuccess: Boolean
        get() = Status.SUCCESS == status

    /**
     *  실패 요인을 나타내는 열거형이다.
     */
    enum class Status {
        /**
         *  문자열을 성공적으로 로딩하여, 별도 포맷팅 손실 없이 정상 상태인 경우에 해당한다.
         */
        SUCCESS,

        /**
         *  여러 이유로 실패했다. 실패 요인은 [exception]에서 확인할 수 있다.
         */
        FAIL
    }

    companion object {
        fun success(gamebaseLocalizedStringContainer: LocalizedStringContainerImpl): LocalizedStringsResult {
            return LocalizedStringsResult(gamebaseLocalizedStringContainer, Status.SUCCESS)
        }

        fun failure(
            gamebaseLocalizedStringContainer: LocalizedStringContainerImpl?,
            exception: Exception? = null
        ): LocalizedStringsResult {
            // A null container is replaced with an empty one by the container property's
            // initializer.
            return LocalizedStringsResult(gamebaseLocalizedStringContainer, Status.FAIL, exception)
        }

        fun successFromRaw(localizedStringsRaw: String): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS)
        }

        /**
         * Failures built here may have both an empty container and a null exception, for example
         * when loadString returned null.
         */
        fun failureFromRaw(localizedStringsRaw: String?, exception: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.FAIL, exception)
        }
    }
}
