package launching;

/**
 * Common type of every listener that GamebaseLaunching keeps; each update is handed to the
 * listeners that implement the matching sub-interface (LaunchingInfoListener,
 * LaunchingFailedListener).
 */
public interface LaunchingListener {
}
