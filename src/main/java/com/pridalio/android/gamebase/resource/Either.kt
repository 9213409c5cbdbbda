/*
 * Left carries a GamebaseException and, through out variance, fits any Either<T>, while Right
 * carries a value. The static factories give Java callers both cases.
 */
package com.pridalio.android.gamebase.resource

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Either an error (Left) or a value (Right).
 */
sealed class Either<out T> {
    data class Left(val error: GamebaseException) : Either<Nothing>()

    data class Right<out T>(val value: T) : Either<T>()

    companion object {
        @JvmStatic
        fun left(error: GamebaseException): Either<Nothing> = Left(error)

        @JvmStatic
        fun <T> right(value: T): Either<T> = Right(value)
    }
}
