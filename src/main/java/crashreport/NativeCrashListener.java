package crashreport;

/**
 * A reporter of native (NDK) crashes; initialize installs it.
 */
public interface NativeCrashListener {
    void initialize();
}
