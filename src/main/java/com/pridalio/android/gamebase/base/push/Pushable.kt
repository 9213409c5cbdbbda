package com.pridalio.android.gamebase.base.push

import android.content.Context

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseException

@Keep
interface Pushable {
    /**
     * Validate if the module is ready to use.
     *
     * @return null if valid, a GamebaseException otherwise
     */
    fun validate(context: Context): GamebaseException?

    /**
     * Provides the Gamebase adapter version.
     */
    val adapterVersion: String?
}
