/*
 * Holds one nullable string in a data class whose toString delegates to the inherited
 * toJsonString.
 */
package com.pridalio.android.gamebase.base.data

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseDataContainer(val data: String?) : ValueObject() {
    override fun toString(): String = toJsonString()
}
