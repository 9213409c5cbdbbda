/*
 * Holds an outcome as either a Failure or a Success with one value. Nothing fills the unused side,
 * and both type parameters are covariant, so either subclass can be assigned to any Result2<F, S>.
 * Both constructors are internal, so code outside the module builds values through the factory
 * functions.
 */
package com.pridalio.android.gamebase.resource

/**
 * 실패(F) 또는 성공(S) 값을 담는 결과 타입
 */
sealed class Result2<out F, out S> {

    companion object {
        fun <S> success(value: S): Result2<Nothing, S> {
            return Success(value)
        }
        fun <F> failure(value: F) : Result2<F, Nothing> {
            return Failure(value)
        }
    }

    data class Success<out S> internal constructor(val value: S) : Result2<Nothing, S>() {
        override fun toString(): String = "Success(value=$value)"
        companion object SuccessFactory {
            fun <S> create(value: S) : Result2<Nothing, S> {
                return Success(value)
            }
        }
    }
    data class Failure<out F> internal constructor(val value: F) : Result2<F, Nothing>() {
        override fun toString(): String = "Fail(value=$value)"
        companion object FailureFactory {
            fun <F> create(value: F) : Result2<F, Nothing> {
                return Failure(value)
            }
        }
    }
}
