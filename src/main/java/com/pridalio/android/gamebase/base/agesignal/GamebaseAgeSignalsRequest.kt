/*
 * Defines an empty request with no fields, made through a builder whose build simply returns a new
 * instance.
 */
package com.pridalio.android.gamebase.base.agesignal

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

@Keep
class GamebaseAgeSignalsRequest : ValueObject() {
    class Builder {
        fun build(): GamebaseAgeSignalsRequest = GamebaseAgeSignalsRequest()
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
