/*
 * Holds a store code change: a nullable current code and a non-null new code.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseSystemInfoStoreCodeChangedResult(val currStoreCode: String?, val newStoreCode: String) :
    ValueObject()
