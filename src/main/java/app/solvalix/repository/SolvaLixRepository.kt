/*
 * Persists, in one preferences string, a map from each SolvaLixType name to a map of notice id to
 * next show time, and reads it back. Every read parses the whole stored value again, so callers
 * see the last write. Saves either merge one type's map into the stored ones or replace everything
 * with that one type. A separate preferences key for disabled ids is only checked for presence or
 * removed.
 */
package app.solvalix.repository

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import com.pridalio.android.gamebase.solvalix.repository.NextPopupTimeInfoMap

internal class SolvaLixRepository {
    /**
     * A blank stored value or any parse failure yields an empty map, so callers never see an
     * exception from corrupt data.
     */
    private fun loadNextTimeIdMap(): Map<String, Map<Long, Long>> {
        try {
            val nextTimeStr = PreferencesUtil.Companion.getString(
                "gamebase.solvalix.next.show.time.id.list",
                ""
            ) ?: ""
            return if (nextTimeStr.isEmpty()) emptyMap() else ValueObject.fromJson(
                nextTimeStr,
                NextPopupTimeInfoMap::class.java
            ).nextTimeIdMap
        } catch (e: Exception) {
            return emptyMap<String, Map<Long, Long>>()
        }
    }

    /**
     * Example: if the stored map for the type has no entry for id 7, defaultTime is returned.
     */
    fun getNextShowTime(type: SolvaLixType, id: Long, defaultTime: Long): Long {
        val nextTime: Long? = getTypeNextTimeMap(type).get(id)
        return nextTime ?: defaultTime
    }

    fun getTypeNextTimeMap(type: SolvaLixType): Map<Long, Long> {
        return loadNextTimeIdMap()[type.name] ?: emptyMap<Long, Long>()
    }

    /**
     * This is a read-modify-write: the type's whole inner map is replaced, and other types'
     * entries are kept as loaded.
     */
    fun saveNextTimeIdMap(type: SolvaLixType, nextTimes: Map<Long, Long>) {
        val fullMap = loadNextTimeIdMap().toMutableMap()
        Logger.v("SolvaLixRepository", "fullMap : $fullMap")
        fullMap[type.name] = nextTimes
        Logger.v("SolvaLixRepository", "updated fullMap : $fullMap")
        val nextPopupTimeMap = NextPopupTimeInfoMap(fullMap)
        Logger.v("SolvaLixRepository", "putNextPopupTimeMap() : $nextPopupTimeMap")
        PreferencesUtil.Companion.putString(
            "gamebase.solvalix.next.show.time.id.list",
            nextPopupTimeMap.toString()
        )
    }

    /**
     * Unlike saveNextTimeIdMap, this discards every other type's stored entries.
     */
    fun saveOnlyNextTimeIdMap(type: SolvaLixType, nextTimes: Map<Long, Long>) {
        val updated = mapOf<String, Map<Long, Long>>(type.name to nextTimes)
        val nextPopupTimeMap = NextPopupTimeInfoMap(updated)
        Logger.v(
            "SolvaLixRepository",
            "removeOtherTypesAndPutNextPopupTimeMap() : $nextPopupTimeMap"
        )
        PreferencesUtil.Companion.putString(
            "gamebase.solvalix.next.show.time.id.list",
            nextPopupTimeMap.toString()
        )
    }

    fun hasDisabledIds(): Boolean {
        return PreferencesUtil.Companion.contains("gamebase.solvalix.disable.id.list")
    }

    fun clearDisabledIds() {
        PreferencesUtil.Companion.remove("gamebase.solvalix.disable.id.list")
    }
}
