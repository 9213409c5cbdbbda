package helper;

import flag.FlagListener;

/**
 * Base of the modules whose debug logging follows the SDK's debug flag: a flag change is handed
 * on to setEnableLog.
 */
public abstract class DebugLogFlagListener implements FlagListener {

    public abstract void setEnableLog(boolean enableLog);

    @Override
    public void onFlagChanged(boolean enabled) {
        setEnableLog(enabled);
    }
}
