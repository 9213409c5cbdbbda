package auth.info

object SdkInfo {
    /**
     * Same string as BuildInfo and ModuleInfo; callers embed this const value.
     */
    const val VERSION = "2.82.0"
}
