package com.pridalio.android.gamebase.solvalix.util

import common.ImageNoticeJsonConverter
import common.NextPopupTimeInfo
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import org.json.JSONArray
import app.solvalix.repository.SolvaLixRepository

private const val TAG = "SolvaLixHideManager"

/** 구버전 숨김 정보를 다음 팝업 시간으로 변환할 때 더하는 시간 (24시간) */
private const val OLD_BLOCK_TIME_MS = 24 * 60 * 60 * 1000L

/** 등록된 시간 (Millisecond) */
fun nowMillis(): Long = System.currentTimeMillis()

/**
 * pageListFromServer 중 현재 유효한 페이지 필터링
 *
 * @param pageListFromServer 비교할 페이지 리스트
 * @return 보여줄 수 있는 페이지 리스트
 */
internal fun filterPagesToShow(
    type: SolvaLixType,
    pageListFromServer: List<SolvaLixInfo.PageInfo>,
    repository: SolvaLixRepository = SolvaLixRepository()
): List<SolvaLixInfo.PageInfo> {
    Logger.v(TAG, "filterPageListToShow() pageListFromServer: $pageListFromServer")
    // Keeps server order. Ids with no stored time always pass.
    return pageListFromServer.filter {
        val solvaLixId = it.solvaLixId
        shouldShowId(type, solvaLixId, repository)
    }
}

/**
 * 새로운 리스트로 업데이트 요청되면 시간 정보 추가
 *
 * @param nextPopupTimeInfo 추가할 아이디, 시간 정보
 */
internal fun addNextPopupTime(
    type: SolvaLixType,
    nextPopupTimeInfo: NextPopupTimeInfo,
    repository: SolvaLixRepository = SolvaLixRepository()
): Map<Long, Long> {
    val cachedMap: Map<Long, Long> = repository.getTypeNextTimeMap(type)
    Logger.v(TAG, "cachedMap($cachedMap)")

    // Works on a copy, so cachedMap is unchanged. A null nextTime still saves the cached map as
    // is. The same id overwrites its older time.
    val newMap: MutableMap<Long, Long> = cachedMap.toMutableMap().apply {
        nextPopupTimeInfo.nextTime?.let {
            put(nextPopupTimeInfo.noticeId, it.toLong())
        }
    }
    Logger.v(TAG, "addNextPopupTime($nextPopupTimeInfo)")
    repository.saveNextTimeIdMap(type, newMap)

    return newMap
}

/** 기존 hideInfo 정보를 nextTimeIdMap 에 전달할 수 있도록 변환 */
internal fun convertOldHideIds(oldList: List<HideIdInfo>): MutableMap<Long, Long> {
    // 초기 용량 설정 >> 불필요한 메모리 재할당, GC
    val newMap = LinkedHashMap<Long, Long>(oldList.size)
    oldList.forEach {
        // Example: hidden at 1,000 ms gives a next popup time of 86,401,000 ms.
        val nextTimeMs = it.hideTimeMs + OLD_BLOCK_TIME_MS
        Logger.v(TAG, "${it.id} : ${it.hideTimeMs} => ${it.id} : $nextTimeMs")
        // If an id appears twice, the later entry's time wins.
        newMap.put(it.id, nextTimeMs)
    }

    return newMap
}

/**
 * 변경된 포맷으로 데이터 마이그레이션
 */
internal fun migrateToNewFormat(
    repository: SolvaLixRepository = SolvaLixRepository()
) {
    Logger.v(TAG, "migrateToNewFormatIfOldKeyExist()")
    // Runs only while the old key exists. Clearing it below makes the migration happen once.
    if (!repository.hasDisabledIds()) {
        Logger.v(TAG, "Not exist. return")
        return
    }

    val newMap: MutableMap<Long, Long> =
        convertOldHideIds(
            loadDisabledHideIds()
        )
    Logger.v(TAG, "migrateToNewFormatIfOldKeyExist() : $newMap")

    // 새로운 버전에선 무조건 팝업처럼 동작하도록 타입 지정
    repository.saveNextTimeIdMap(SolvaLixType.POPUP, newMap)
    // Cleared only after saving, so if saving throws, the old data is still there for the next
    // attempt.
    repository.clearDisabledIds()
}

/**
 * 현재 아이디가 보여줄 수 있는지 여부 체크
 *
 * @param id 비교할 아이디(solvaLixId or 해당 팝업, rollingID 등)
 * @return true: show, false: not show
 */
internal fun shouldShowId(
    type: SolvaLixType,
    id: Long,
    repository: SolvaLixRepository = SolvaLixRepository()
): Boolean {
    Logger.v(TAG, "shouldShowCurrentId($id)")

    val nextShowTime: Long = repository.getNextShowTime(type, id, -1)

    // 저장된 시간 정보가 없으면 보여줌
    if (nextShowTime == -1L) {
        return true
    }

    val nowTime = getCurrentTimeMs()
    // Equal times count as show: with next time 5,000 and now 5,000, the notice shows.
    val show = nowTime >= nextShowTime

    Logger.v(
        TAG,
        "ID($id) : CurrentTime($nowTime) ${if (show) ">=" else "<"} HideTime($nextShowTime)"
    )
    Logger.v(TAG, "ID($id, $nextShowTime) : ${if (show) "SHOW" else "HIDE"}")

    return show
}

fun getCurrentTimeMs() = System.currentTimeMillis()

/**
 * 서버에서 받은 ID 리스트에 있고 다음 팝업 시간이 현재시간 이후인 정보만 남겨 저장
 */
internal fun updateLocalNextTimeData(
    type: SolvaLixType,
    pageIdListFromServer: List<Long>,
    repository: SolvaLixRepository = SolvaLixRepository()
): Map<Long, Long> {
    Logger.v(TAG, "updateLocalNextTimeData() pageIdListFromServer: $pageIdListFromServer")

    // 기존에 저장된 시간정보
    val savedNextTime = repository.getTypeNextTimeMap(type)
    Logger.v(TAG, "updateLocalNextTimeData() savedNextTime: $savedNextTime")

    // Drops ids the server no longer sends and times already reached. Example: server [1,2] with
    // saved {1:past, 3:future} saves {}.
    val newNextTimeInfoMap =
        savedNextTime
            .filter { (id, nextPopupMillis) ->
                id in pageIdListFromServer &&
                    getCurrentTimeMs() < nextPopupMillis
            }
    repository.saveOnlyNextTimeIdMap(type, newNextTimeInfoMap)

    return newNextTimeInfoMap
}

/** object 로 전환시 prefs 에 정보 불러오기 */
private fun loadDisabledHideIds(): List<HideIdInfo> {
    // A failed read returns an empty list, and migration then saves an empty map and clears the
    // old key.
    val str =
        try {
            PreferencesUtil.getString(
                "gamebase.solvalix.disable.id.list",
                ""
            )
        } catch (e: Exception) {
            return mutableListOf()
        }

    // Tries the object format first, then a bare JSON array of ids. If both fail, the old data is
    // treated as empty.
    return try {
        // 구버전 포맷 (HideInfoConverter)
        val disabledIdList =
            ValueObject.fromJson(str!!, HideInfoConverter::class.java).hideIdList!!.map {
                HideIdInfo(
                    id = it.id,
                    hideTimeMs = it.hideTimeMs ?: nowMillis(),
                    hideType = it.hideType ?: "HIDE_24_HOURS"
                )
            }.toMutableList()
        return disabledIdList
    } catch (e: Exception) {
        try {
            // id 배열 포맷
            fun genHideIdInfo(id: Long) = HideIdInfo(id)
            // Bare ids get hideTimeMs = now, so they stay hidden for 24 hours from migration.
            val disabledIdList = ImageNoticeJsonConverter.parseLongList(JSONArray(str)).map(::genHideIdInfo).toMutableList()
            return disabledIdList
        } catch (e: Exception) {
            mutableListOf()
        }
    }
}
