/*
 * Names the three release phases as lowercase constants and tests a phase string against each one,
 * ignoring case, so "BETA" and "Beta" both satisfy isBeta.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.resource.ResourceIdResolver

object ReleasePhase {

    const val ALPHA = "alpha"
    const val BETA = "beta"
    const val REAL = "real"

    @JvmStatic
    fun isAlpha(phase: String): Boolean {
        // A leading or trailing space makes the match fail; only case is ignored.
        return phase.equals(ALPHA, ignoreCase = true)
    }

    @JvmStatic
    fun isBeta(phase: String): Boolean {
        return phase.equals(BETA, ignoreCase = true)
    }

    @JvmStatic
    fun isReal(phase: String): Boolean {
        return phase.equals(REAL, ignoreCase = true)
    }

    /**
     * Matches the given [className] against this class's name via [ResourceIdResolver.matches].
     */
    @JvmStatic
    fun matchesClassName(className: String): Boolean {
        return ResourceIdResolver.matches(ReleasePhase::class.java.name, className)
    }
}
