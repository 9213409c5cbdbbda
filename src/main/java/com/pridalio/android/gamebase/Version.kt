package com.pridalio.android.gamebase

import kotlin.math.max

/**
 * Class for Gamebase version comparison.
 */
class Version(version: String?) : Comparable<Version> {

    /**
     * A null version fails here with IllegalArgumentException before the format check runs.
     */
    val version: String = requireNotNull(version) { "VersionUtil can not be null" }

    init {
        // Accepts dot-separated digit groups only, so "1.2.3" passes while "", "1.", ".1" and
        // "1.2-beta" throw IllegalArgumentException.
        require(this.version.matches(Regex("[0-9]+(\\.[0-9]+)*"))) { "Invalid version format" }
    }

    override fun compareTo(other: Version): Int {
        val thisParts = version.split(".")
        val thatParts = other.version.split(".")
        val length = max(thisParts.size, thatParts.size)
        for (i in 0 until length) {
            // Missing trailing parts count as 0, so "1.2" equals "1.2.0"; leading zeros make
            // "1.02" equal "1.2"; a part beyond Int range throws NumberFormatException.
            val thisPart = if (i < thisParts.size) thisParts[i].toInt() else 0
            val thatPart = if (i < thatParts.size) thatParts[i].toInt() else 0
            if (thisPart < thatPart) return -1
            if (thisPart > thatPart) return 1
        }
        return 0
    }

    /**
     * Compares the given [version] with this version.
     *
     * @param version The version to compare with.
     * @return `True` if the given [version] equals this version, `False` otherwise.
     */
    fun equalsVersion(version: String?): Boolean {
        // Each String overload builds a Version, so a null or malformed argument throws instead of
        // returning false.
        return equals(Version(version))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false
        // Equality follows numeric comparison, not the raw string, so "1.0" equals "1".
        return compareTo(other as Version) == 0
    }

    override fun hashCode(): Int {
        // Leading zeros and trailing zero parts are ignored, matching equals.
        return version.split(".").map { it.trimStart('0') }.dropLastWhile { it.isEmpty() }.hashCode()
    }

    /**
     * Compares the given [version] with this version.
     *
     * @param version The version to compare with.
     * @return `True` if this version is newer than the given [version], `False` otherwise.
     */
    fun isNewerThan(version: String?): Boolean {
        return compareTo(Version(version)) > 0
    }

    /**
     * Compares the given [version] with this version.
     *
     * @param version The version to compare with.
     * @return `True` if this version is newer than or equal to the given [version], `False` otherwise.
     */
    fun isNewerOrEqual(version: String?): Boolean {
        return compareTo(Version(version)) >= 0
    }

    /**
     * Compares the given [version] with this version.
     *
     * @param version The version to compare with.
     * @return `True` if this version is older than the given [version], `False` otherwise.
     */
    fun isOlderThan(version: String?): Boolean {
        return compareTo(Version(version)) < 0
    }

    /**
     * Compares the given [version] with this version.
     *
     * @param version The version to compare with.
     * @return `True` if this version is older than or equal to the given [version], otherwise `False`.
     */
    fun isOlderOrEqual(version: String?): Boolean {
        return compareTo(Version(version)) <= 0
    }
}
