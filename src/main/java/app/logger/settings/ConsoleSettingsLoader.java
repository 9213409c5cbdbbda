package app.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import app.common.ClientConfig;
import app.logger.ApiVersion;
import app.util.Preconditions;

import com.cynovio.android.logger.api.SettingsException;
import com.cynovio.android.logger.api.i_2;
import com.cynovio.android.logger.api.l_2;

import org.json.JSONException;

/**
 * {@link LoggerSettings}를 콘솔로 부터 설정 정보를 확인 하는 정보를 구현한 클래스
 */
public class ConsoleSettingsLoader extends BaseLoggerSettings {

    public ConsoleSettingsLoader() {
        super("Console");
    }

    private boolean fetchFromConsole(@NonNull ApiVersion apiVersion, @NonNull ClientConfig clientConfig,
                                     final String deviceId) {
        // Must run on a worker thread. The check comes before the settings are fetched.
        Preconditions.checkWorkerThread(ConsoleSettingsLoader.class.getCanonicalName()
                + "#getSettingsFromConsole() method should be called from the worker thread");
        try {
            l_2 settings = i_2.b(apiVersion, clientConfig, deviceId);

            // Fields are overwritten one at a time, so a failure midway leaves some fields
            // updated. On false, load overwrites every field anyway.
            this.apiVersion = settings.a();

            this.normalLogEnabled = settings.n();
            this.sessionLogEnabled = settings.o();
            this.crashLogEnabled = settings.l();

            l_2.c_2 logLevelFilter = settings.g();
            this.logLevelFilterEnabled = logLevelFilter.b();
            this.filterLogLevel = logLevelFilter.c();

            l_2.d_2 logTypeFilter = settings.h();
            this.logTypeFilterEnabled = logTypeFilter.b();
            this.filterLogTypes = logTypeFilter.c();

            l_2.a_2 duplicateFilter = settings.e();
            this.duplicateLogFilterEnabled = duplicateFilter.b();
            this.duplicateLogExpireTime = duplicateFilter.c();

            this.networkInsightsEnabled = settings.m();
            this.networkInsightsUrls = settings.j();

            return true;
        } catch (SettingsException | JSONException error) {
            error.printStackTrace();
        }

        return false;
    }

    @Override
    public void load(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ClientConfig clientConfig,
                     final String deviceId) {
        // On success the fetched values are cached under deviceId. On failure the cached values
        // are used, or defaults if nothing is cached or the cache fails to parse.
        boolean fetched = fetchFromConsole(apiVersion, clientConfig, deviceId);
        if (fetched) {
            try {
                PreferencesLoggerSettings.saveSettings(context, deviceId, this);
            } catch (JSONException error) {
                error.printStackTrace();
            }
        } else {
            LoggerSettings settings = null;
            try {
                settings = PreferencesLoggerSettings.loadSettings(context, deviceId);
            } catch (JSONException error) {
                error.printStackTrace();
            }
            // This also copies the name, so getName() reports "Preferences" or "Default" instead
            // of "Console".
            copySettingsFrom(settings != null ? settings : new DefaultLoggerSettings());
        }
    }
}
