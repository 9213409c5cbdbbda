package com.pridalio.android.gamebase

/**
 * The report used when no context is at hand: the existing one, or one made from the context
 * that system info already holds.
 */
internal fun getDefaultReport(): GamebaseInternalReport? = getOrCreateReport()
