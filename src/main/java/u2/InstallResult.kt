package u2

/**
 * Outcome of an install request: [RESULT_OK] when the store page was opened, [RESULT_NOT_AVAILABLE]
 * when nothing on the device could open it.
 */
data class InstallResult(val resultCode: Int) {
    companion object {
        const val RESULT_OK = 0
        const val RESULT_NOT_AVAILABLE = 1
    }
}
