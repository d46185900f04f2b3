/*
 * Wraps a TelephonyManager that may be null, so every reading falls back to an empty list,
 * NETWORK_TYPE_UNKNOWN or null when the service is absent or a permission is missing. The data
 * network type feeds both dataNetworkType and networkGeneration. NR support and the cell listener
 * registry depend on the Android 10 check of deviceSdk. The registry is built lazily, so the
 * PhoneStateListener is registered only when listenerRegistry is first read.
 */
package telephony.listener

import android.os.Build
import android.telephony.CellInfo
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.network.NetworkGeneration
import app.signal.DeviceSdkWrapper
import app.sdk2.DeviceSdk
import app.util.Logger2
import device.DeviceStateHolder

/**
 * The SDK's telephony: the readings of the device's TelephonyManager that the speed tests take
 * (ErrorReporter's signal level, its network id tracker's network type) and that the cell and
 * network generation triggers read (cells, generation, NR state, the registry of cell listeners);
 * null without a telephony service.
 */
class TelephonyManager2(private val telephonyManager: TelephonyManager?) {

    /**
     * Supplies the isAtLeastQ check that Settings, listenerRegistry and the nrState matcher all
     * use.
     */
    private val deviceSdk = DeviceSdk(0)

    val stateHolder = DeviceStateHolder(telephonyManager, null)

    // The conditions read the NR state and a type's generation through this, the telephony's own.
    val systemStatus: TelephonyManager2 get() = this

    // The NRARFCN range an NR cell condition looks for; no config key sets it, and 0..0 takes any.
    val nrRange: LongRange = 0L..0L

    /** NR (5G) readings, cells and network type, are there from Android 10 on. */
    val settings = Settings()

    inner class Settings {
        fun isEnabled(): Boolean = deviceSdk.isAtLeastQ
    }

    /**
     * The cell listeners: the telephony's cell info changes go to each of them, through a
     * PhoneStateListener registered when the cell source first asks; null without a telephony
     * service, or before Android 10, which has no listener that runs on the caller's executor.
     */
    val listenerRegistry: ListenerRegistry? by lazy { telephonyManager?.takeIf { deviceSdk.isAtLeastQ }?.let { ListenerRegistry(it) } }

    class ListenerRegistry(telephonyManager: TelephonyManager) {
        val listeners: MutableList<CellInfoListener> = mutableListOf()

        // Called on the thread that changes the cells, so it needs no Looper of the thread that
        // builds it.
        @Suppress("DEPRECATION")
        private val phoneStateListener = object : PhoneStateListener(Runnable::run) {
            override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
                // The list is copied under its lock and the callbacks run outside it, so a
                // callback that adds or removes a listener does not break the iteration. Each
                // listener gets its own copy of the cells, or null when the update carries none.
                synchronized(listeners) { listeners.toList() }.forEach { it.onCellInfoChanged(cellInfo?.toMutableList<Any?>()) }
            }
        }

        // Without the location permission that cell info needs, no change reaches the listeners.
        init {
            // Registration is tried only once, when the lazy registry is first built, so a
            // permission granted later does not register the listener.
            try {
                @Suppress("DEPRECATION")
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_INFO)
            } catch (e: SecurityException) {
            }
        }
    }

    /** The device's cells, none without the permission to read them. */
    fun cellInfos(): List<CellInfo> = try {
        // A null allCellInfo also gives the empty list.
        telephonyManager?.allCellInfo ?: listOf()
    } catch (e: SecurityException) {
        listOf()
    }

    fun dataNetworkType(): Int = getNetworkType()

    fun networkGeneration(): NetworkGeneration = networkGenerationOf(getNetworkType())

    fun networkGenerationOf(type: Int): NetworkGeneration = Logger2.networkGenerationOf(type)

    // The NR state (NR_STATE_*) in the service state's text, by the SDK's default pattern
    // (Logger2.createDefaultConfig); null without it or the permission.
    fun nrState(): Int? = try {
        // The pattern takes the text after "nrState=" up to the first non-word character. For
        // example, "nrState=CONNECTED," gives "CONNECTED".
        DeviceSdkWrapper(deviceSdk).match(telephonyManager?.serviceState, "(?<=nrState=)(.*?)(?=\\W)")
    } catch (e: SecurityException) {
        null
    }

    /** The mobile data network type (NETWORK_TYPE_*), UNKNOWN without the permission it needs. */
    fun getNetworkType(): Int {
        if (telephonyManager == null) return TelephonyManager.NETWORK_TYPE_UNKNOWN
        return try {
            // dataNetworkType exists from Android 7.0 (API 24). Older releases read networkType
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) telephonyManager.dataNetworkType else telephonyManager.networkType
        } catch (e: SecurityException) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
    }

    /**
     * The signal level (0 to 4) of the current signal strength, null while none is known or
     * before Android P, which has no reading of it here.
     */
    fun getSignalLevel(): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) telephonyManager?.signalStrength?.level else null
}
