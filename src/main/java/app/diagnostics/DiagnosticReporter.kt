/*
 * Reports errors and messages to Sentry, implementing ErrorHandler. Before each capture,
 * attachDeviceState sets scope tags from the permission checker and from timestamps in the
 * installation key-value store, so the event carries the device state at capture time. logDebug
 * only adds breadcrumbs, which Sentry attaches to events captured later on the same hub.
 */
package app.diagnostics

import android.Manifest
import android.content.Context
import exclusion.DeviceReportingExclusionRepository
import feature.FeatureInfo
import io.sentry.Breadcrumb
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryLevel
import app.permissions.PermissionChecker
import app.errors.ErrorHandler
import repository.InstallationInfoRepository

class DiagnosticReporter(
    private val context: Context,
    private val secrets: FeatureInfo,
    private val deviceReportingExclusionRepository: DeviceReportingExclusionRepository,
    private val permissionChecker: PermissionChecker,
    private val installationInfoRepository: Lazy<InstallationInfoRepository>,
) :
    ErrorHandler {

    private val excludedDeviceModels = listOf(
        "VONTAR",
        "SHV44"
    )
    private val excludedBuildNumbers = listOf(
        "RPIS31.Q2-42-25-3",
        "RKQ1.210303.002",
        "RPXS31.Q2-58-17-7-3",
        "RZCS31.Q2-57-12-14",
        "RPLS31.Q2-63-10-2-9"
    )


    // Adds a debug breadcrumb to Sentry
    fun logDebug(message: String) {
        val breadcrumb = Breadcrumb()
        breadcrumb.type = "debug"
        breadcrumb.message = message
        breadcrumb.level = SentryLevel.DEBUG
        // Breadcrumbs are not sent on their own; they travel with the next events captured on the
        // current hub.
        Sentry.getCurrentHub().addBreadcrumb(breadcrumb)
    }


    // Tags Sentry events with permission states and app visibility timestamps
    fun attachDeviceState() {
        // Each permission result is a Boolean turned into the text true or false, because tags
        // hold strings; a tag stays on the scope until the next call overwrites it.
        Sentry.setTag(
            "permissions.access_wifi_state",
            "${permissionChecker.hasPermission(Manifest.permission.ACCESS_WIFI_STATE)}"
        )
        Sentry.setTag(
            "permissions.access_network_state",
            "${permissionChecker.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)}"
        )
        Sentry.setTag(
            "permissions.any_location_permissions", "${permissionChecker.hasLocationPermission()}"
        )
        Sentry.setTag(
            "permissions.fine_location",
            "${permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)}"
        )
        Sentry.setTag(
            "permissions.coarse_location",
            "${permissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)}"
        )
        Sentry.setTag(
            "permissions.background_location",
            "${permissionChecker.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)}"
        )
        Sentry.setTag(
            "permissions.read_phone_state",
            "${permissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE)}"
        )

        Sentry.setTag(
            "permissions.read_basic_phone_state",
            "${permissionChecker.hasPermission(Manifest.permission.READ_BASIC_PHONE_STATE)}"
        )
        Sentry.setTag("permissions.wifi_scan", "${permissionChecker.hasWifiScanPermission()}")
        Sentry.setTag(
            "permissions.receive_boot_completed",
            "${permissionChecker.hasPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)}"
        )
        Sentry.setTag(
            "permissions.request_ignore_battery_optimisations",
            "${permissionChecker.hasPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)}"
        )

        // The first read here forces the lazy repository to be created. SetAppVisibilityCommand
        // writes these keys as epoch milliseconds, so the tag holds the time of the last
        // transition, and a key that was never written yields the null default, tagged as the text
        // null.
        Sentry.setTag(
            "visibility.in_foreground",
            "${installationInfoRepository.value.keyValueRepository.getLong("app_last_put_in_foreground_time", null)}"
        )

        Sentry.setTag(
            "visibility.in_background",
            "${installationInfoRepository.value.keyValueRepository.getLong("app_last_put_in_background_time", null)}"
        )
        // This key is read the same way, so the tag reads null when nothing is stored under it.
        Sentry.setTag(
            "sdk_last_init_time",
            "${
                installationInfoRepository.value.keyValueRepository.getLong(
                    "sdk_last_initialisation_time", null
                )
            }"
        )
    }

    // Sends the exception to Sentry with the message attached as a hint
    override fun captureExceptionWithMessage(throwable: Exception, message: String) {
        throwable.stackTraceToString()
        attachDeviceState()
        val hint = Hint()
        // The hint entry is keyed by the message text itself, with the fixed string as its value.
        hint.set(message, "Message")
        Sentry.captureException(throwable, hint)
    }

    // Sends the message to Sentry at info level
    override fun captureMessage(message: String?) {
        // A null message returns without tagging or sending anything.
        message?.let {
            attachDeviceState()
            Sentry.getCurrentHub().captureMessage(message, SentryLevel.INFO)
        }
    }

    /**
     * Tags the scope with device state, then sends the throwable through the current hub with an
     * empty hint, so unlike captureExceptionWithMessage it carries no message.
     */
    override fun captureThrowable(throwable: Throwable) {
        throwable.toString()
        attachDeviceState()
        Sentry.getCurrentHub().captureException(throwable, Hint())
    }
}
