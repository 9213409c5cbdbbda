/*
 * Holds a game user's level and three optional ids for analytics. mergeWith overlays another
 * instance onto this one, and toMap turns the current values into an event map that leaves out
 * unset ids.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The game user data
 */
class GameUserData(userLevel: Int) : ValueObject() {

    /**
     * User level
     */
    @JvmField
    var userLevel: Int = userLevel

    /**
     * Channel ID
     */
    @JvmField
    var channelId: String? = null

    /**
     * Character ID
     */
    @JvmField
    var characterId: String? = null

    /**
     * Class ID
     */
    @JvmField
    var classId: String? = null

    /**
     * This method merges GameUserData object.
     *
     * @param userData The game user data
     */
    fun mergeWith(userData: GameUserData) {
        // The level is always copied from the other object. Each id below is replaced only when
        // the incoming value is neither null nor empty. For example, merging an object with level
        // 5 and a null channelId into one with channelId "a" gives level 5 and channelId "a".
        userLevel = userData.userLevel

        if (!userData.channelId.isNullOrEmpty()) {
            channelId = userData.channelId
        }

        if (!userData.characterId.isNullOrEmpty()) {
            characterId = userData.characterId
        }

        if (!userData.classId.isNullOrEmpty()) {
            classId = userData.classId
        }
    }

    fun toMap(): Map<String, Any> {
        val eventMap: MutableMap<String, Any> = mutableMapOf(
            "userLevel" to userLevel
        )

        // The !! cannot fail here because isNullOrEmpty has just returned false. Only non-empty
        // ids get keys, so readers of the map must treat a missing key as unset.
        if (!channelId.isNullOrEmpty()) {
            eventMap["channelId"] = channelId!!
        }

        if (!characterId.isNullOrEmpty()) {
            eventMap["characterId"] = characterId!!
        }

        if (!classId.isNullOrEmpty()) {
            eventMap["classId"] = classId!!
        }

        return eventMap
    }

}
