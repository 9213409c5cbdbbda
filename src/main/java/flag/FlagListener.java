package flag;

/**
 * Told each time the flag of LaunchingStateNotifier is set.
 */
public interface FlagListener {
    void onFlagChanged(boolean enabled);
}
