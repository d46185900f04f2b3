/*
 * Takes one snapshot on the calling thread. It builds a TelephonyNetworkMonitor over a blank
 * TagInfo and triggers one service-state read to fill it. It adds Wi-Fi details only when the
 * device is on Wi-Fi and attaches the last kept location. The single ResultItem goes into a
 * CoreResult, which is stored in the shared job data repository and then sent to the listener.
 */
package measurement

import android.content.Context
import android.location.Location
import location.LocationRepository
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.permissions.PermissionChecker
import app.result.CoreResult
import app.result.ResultItem
import app.sdk2.DeviceSdk
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import app.signal.DeviceSdkWrapper
import app.telephony.TelephonyNetworkMonitor
import network.NetworkType
import network.TagInfo

/**
 * The core job (CORE): the connection the device is on, as the app's TelephonyNetworkMonitor reads
 * it (its type, its radio type and operator, the Wi-Fi's name), the device's address on the Wi-Fi
 * and the newest location that Android's location providers kept, as one selected entry.
 */
class CoreTest(
    private val context: Context,
    dateTimeRepository: DeviceHelper,
    taskName: String
) : BaseTestTask(dateTimeRepository, taskName) {

    override fun getTestType(): String = "CORE"

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        // Recorded right after super.runTest, so its offset is near 0 and the listener's onStart
        // fires before any reading.
        startTest("START", emptyArray())
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val deviceSdk = DeviceSdk(0)
        // The -1 type, NONE and empty names remain if the monitor fills nothing in, and the result
        // then carries them as they are.
        val tagInfo = TagInfo(-1, NetworkType.NONE, -1, "", "")
        // A service state change makes the monitor read the connection into tagInfo.
        TelephonyNetworkMonitor(
            context, telephonyManager, context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?,
            wifiManager, DeviceSdkWrapper(deviceSdk), deviceSdk, tagInfo, PermissionChecker(context, deviceSdk), null
        ).onServiceStateChanged(null)
        // Only a connection type equal to TYPE_WIFI adds Wi-Fi details; with the blank -1 type
        // this is null.
        val wifiInfo = if (tagInfo.connectionType == ConnectivityManager.TYPE_WIFI) {
            // ipAddress is the integer address from Android's WifiInfo; it is null when no
            // WifiManager was found.
            ResultItem.WifiInfo(tagInfo.ssid, wifiManager?.connectionInfo?.ipAddress)
        } else null
        val location = lastLocation()
        val item = ResultItem(
            tagInfo.connectionType,
            ResultItem.Status(true),
            ResultItem.NetworkInfo(tagInfo.networkSubtype, tagInfo.operatorName),
            wifiInfo,
            location?.let { ResultItem.LocationInfo(it.latitude, it.longitude) }
        )
        // Finished before the result is built, so the duration covers only the reading, not the
        // storing or the reporting.
        markFinished(scheduledTimeMs)
        // The result's id is 0L, and its time is the wall clock, while the test's duration uses
        // the date-time repository.
        val result = CoreResult(0L, taskId, taskName, getTestType(), dataEndpoint, System.currentTimeMillis(), arrayListOf(item))
        // Kept for the connectivity assistant's recipes.
        ServiceLocator.sdkComponent.sharedJobDataRepository().addCoreResult(taskId, result)
        // Reported after storing, so a listener that reads the repository on completion finds this
        // result there.
        getListener()?.onComplete(getTestType(), result)
    }

    // Null without a location permission or a kept location.
    private fun lastLocation(): Location? = LocationRepository(context).lastLocation
}
