/*
 * Parses a version string into major, minor, patch, preRelease and build parts and orders versions
 * part by part. Missing or empty parts become "0", so "1.2" equals "1.2.0". isVersionAtLeast wraps
 * both strings in Version and checks the result of compareTo.
 */
package com.pridalio.android.gamebase.resource

import java.util.LinkedList

/*
버전비교를 위한 설계.

-. 우선적으로 "."으로 구분한다. 이때 3세그먼트를 다 생성하므로,
  "major.minor.patch" 이 최대로 구성된다. (미만은 0으로 채워짐)
-. major, minor, patch, preRelease, build 순으로 비교하며, 숫자인 항목은 숫자로, 아니면 문자열로 비교한다.

 */
class Version(input: String = "0") {
    private val major: VersionPart
    private val minor: VersionPart
    private val patch: VersionPart
    private val preRelease: VersionPart
    private val build: VersionPart

    init {
        // Every group is optional, so a match is always found, at worst an empty one at the start.
        // Unmatched groups come back as empty strings, and drop(1) removes the whole-match entry,
        // which leaves exactly five values.
        val versionRegex = Regex("(\\d*)[.]?(\\d*)[.]?(\\d*)[-]?(\\w+)?[-]?(\\w+)?")
        val groups = versionRegex.find(input, 0)?.groupValues?.drop(1)
        major = VersionPart(groups, 0)
        minor = VersionPart(groups, 1)
        patch = VersionPart(groups, 2)
        preRelease = VersionPart(groups, 3)
        build = VersionPart(groups, 4)
    }

    fun compareTo(other: Version): Int {
        val compareList = LinkedList<Pair<VersionPart, VersionPart>>().apply {
            add(Pair(major, other.major))
            add(Pair(minor, other.minor))
            add(Pair(patch, other.patch))
            add(Pair(preRelease, other.preRelease))
            add(Pair(build, other.build))
        }

        return compareParts(compareList, 0);
    }

    override fun equals(other: Any?): Boolean {
        other ?: return false
        if (other !is Version) return false
        return major == other.major
                && minor == other.minor
                && patch == other.patch
                && preRelease == other.preRelease
                && build == other.build
    }

    override fun hashCode(): Int {
        // Combines the same five parts that equals compares, so equal versions get equal hashes.
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + patch.hashCode()
        result = 31 * result + preRelease.hashCode()
        result = 31 * result + build.hashCode()
        return result
    }

    /**
     * Example: "1.10" against "1.9" has equal majors, so it moves on; the minors 10 and 9 compare
     * as numbers and give 1, although "10" sorts before "9" as a string.
     */
    private fun compareParts(list: List<Pair<VersionPart, VersionPart>>, index: Int) : Int {
        val current = list[index]
        val myPart = current.first
        val otherPart = current.second
        if (myPart < otherPart) {
            return -1
        } else if(myPart > otherPart) {
            return 1
        } else  if((index + 1) >= list.size) {
            // 끝까지 같다.
            return 0
        }
        // 같으면 다음것
        return compareParts(list, index + 1)
    }

    private class VersionPart(val value: String = "0") {
        constructor(parts: List<String>?, index: Int)
                : this(parts?.toTypedArray(), index)

        /**
         * A null array, an index out of range or an empty string all fall back to "0".
         */
        constructor(parts: Array<String>?, index: Int)
                : this(if (parts.isNullOrEmpty()
                || index < 0 || index >= parts.size
                || parts[index].isEmpty())
        // default 값
            "0"
        else
            parts[index])

        operator fun compareTo(other: VersionPart): Int {
            // A digit run too large for Int fails to parse, so that part is treated as text.
            val myInt = try {
                Integer.parseInt(value)
            } catch (ex: NumberFormatException) {
                null
            }
            val otherInt = try {
                Integer.parseInt(other.value)
            } catch (ex: NumberFormatException) {
                null
            }

            // A numeric part ranks above text: "1.0.0" against "1.0.0-beta" compares preRelease
            // "0" with "beta", so the plain release is greater. When both parts are text,
            // String.compareTo decides, so "alpha" comes before "beta" and case matters.
            return if (myInt != null && otherInt != null) {
                // 숫자
                myInt.compareTo(otherInt)
            } else if (myInt != null && otherInt == null) {
                // my 항목만 number
                1
            } else if (myInt == null && otherInt != null) {
                // other 만 number
                -1
            } else {
                // 모두 알파
                value.compareTo(other.value)
            }
        }

        override fun equals(other: Any?): Boolean {
            other ?: return false
            if (other !is VersionPart) return false
            return value == other.value
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }
    }
}

// 이 버전이 other 이상인지 비교한다.
fun String.isVersionAtLeast(other: String): Boolean {
    // "2.0".isVersionAtLeast("1.9.9") is true because major 2 > 1; equal versions also give true.
    return Version(this).compareTo(Version(other)) >= 0
}
