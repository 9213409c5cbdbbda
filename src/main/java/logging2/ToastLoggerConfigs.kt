/*
 * Resolves three logger settings: the app key, the crash reporter flag and the service zone. Each
 * is read from the manifest first and from resources only when the manifest lookup fails. The app
 * key comes back as a value and error pair from whichever source answered last, so a missing key
 * shows up as an error rather than a default. The crash reporter flag defaults to true. The
 * service zone falls back to REAL when it is missing or cannot be converted, so that setting never
 * fails.
 */
package logging2

import android.content.Context
import config.ClientConfig as ServiceZone
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ResourceValue
import com.pridalio.android.gamebase.base.util.getManifestBoolean
import com.pridalio.android.gamebase.base.util.getManifestString
import com.pridalio.android.gamebase.base.util.getResourceBoolean
import com.pridalio.android.gamebase.base.util.getResourceString
import com.pridalio.android.gamebase.base.util.readManifestValue
import com.pridalio.android.gamebase.base.util.readResource

internal object ToastLoggerConfigs {

    fun resolveAppKey(context: Context): Pair<String?, GamebaseException?> {
        return readAppKey(context)
    }

    fun resolveCrashReporterEnabled(context: Context): Boolean {
        val enabled = readCrashReporterEnabled(context)

        return enabled
    }

    fun resolveServiceZone(context: Context): ServiceZone {
        val serviceZone = readServiceZone(context)

        return serviceZone
    }

    // The manifest value wins; resources are only read when the manifest lookup fails.
    private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
        val inManifest = getManifestString(
            context,
            "gamebase_toast_logger_app_key", null,
            false
        )

        // A successful manifest lookup is returned as is. Otherwise the resource lookup's pair is
        // returned, including its error, which the caller checks with isFailure.
        if (ErrorPredicates.isSuccess(inManifest.second)) {
            return inManifest
        }

        return getResourceString(
            context,
            "gamebase_toast_logger_app_key", null,
            false
        )
    }

    private fun readCrashReporterEnabled(context: Context): Boolean {
        val inManifest = getManifestBoolean(
            context,
            "gamebase_toast_logger_enable_crash_reporter", true,
            false
        )
        // A manifest read that succeeds wins, even when its value is false.
        if (ErrorPredicates.isSuccess(inManifest.second)) {
            return inManifest.first
        }

        // The result is used whether or not this lookup succeeds, so a key missing from both
        // sources gives the default true.
        val inResource = getResourceBoolean(
            context,
            "gamebase_toast_logger_enable_crash_reporter", true,
            false
        )
        val enabled = inResource.first

        return enabled
    }

    private fun readServiceZone(context: Context): ServiceZone {
        var resource =
            readManifestValue(
                context,
                ResourceValue.StringResource("gamebase_toast_logger_service_zone"),
                false
            )
        // Any result other than a string resource, such as a failed or missing manifest entry,
        // triggers a read from resources.
        if (resource !is ResourceValue.StringResource) {
            resource = readResource(
                context,
                ResourceValue.StringResource("gamebase_toast_logger_service_zone"),
                false
            )
        }

        if (resource is ResourceValue.StringResource) {
            var serviceZone: ServiceZone

            // REAL is passed as the fallback, and the catch also maps any exception from the
            // conversion to REAL, so a bad value never reaches the caller.
            try {
                serviceZone = ServiceZone.toServiceZone(resource.value, ServiceZone.REAL)
            } catch (e: Exception) {
                Logger.v(
                    "GamebaseToastLogger",
                    "Fail to convert " + resource.value + " to ServiceZone : " + e.message
                )
                serviceZone = ServiceZone.REAL
            }

            return serviceZone
        }

        // Reached only when neither the manifest nor the resources produced a string resource.
        Logger.v(
            "GamebaseToastLogger",
            "The define of the service zone is not exist. 'gamebase_toast_logger_service_zone'. Set 'ServiceZone = REAL' by default."
        )

        return ServiceZone.REAL
    }

}
