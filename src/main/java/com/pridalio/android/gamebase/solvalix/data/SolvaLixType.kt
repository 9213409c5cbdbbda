package com.pridalio.android.gamebase.solvalix.data

/**
 * Kind of image notice. The name is the key under which next-popup times are stored, so the
 * names must not change.
 */
enum class SolvaLixType {
    POPUP,
    ROLLING
}
