/*
 * Exposes the cellular-generation conditions from 2G to 5G, including standalone and mmWave
 * states, plus a check for active 5G. While a listener is set through F, the object is registered
 * for capability changes on the repository's callback monitor. Each capability change calls m.
 * isFiveGActive reads the telephony state holder and returns true on the first of four signals
 * that matches.
 */
package app.trigger

import android.net.Network
import android.net.NetworkCapabilities
import androidx.media3.common.f
import connectivity.NetworkCallbackMonitor
import core.DeviceSettings
import device.DeviceStateHolder
import network.listener.NetworkCapabilitiesListener
import parser.ServiceStateParser
import parser.ServiceStateRegex
import app.networkstate.NetworkRepository
import scheduler.TriggerListener
import app.sdk2.DeviceSdk
import telephony.listener.TelephonyManager2
import telephony.listener.TelephonyState
import kotlin.collections.listOf

class NetworkGenerationTrigger(val telephony: TelephonyManager2,
                               val networkStateRepository: NetworkRepository) :
        f(), NetworkCapabilitiesListener {

    var listener: TriggerListener? = null

    val triggerType = TriggerType.NETWORK_GENERATION_TRIGGER
    val networkStates = listOf(
            ConditionType.FIVE_G_CONNECTED,
            ConditionType.FIVE_G_AVAILABLE,
            ConditionType.FIVE_G_DISCONNECTED,
            ConditionType.FIVE_G_MMWAVE_DISABLED,
            ConditionType.FIVE_G_MMWAVE_ENABLED,
            ConditionType.FIVE_G_STANDALONE_CONNECTED,
            ConditionType.FIVE_G_STANDALONE_DISCONNECTED,
            ConditionType.FOUR_G_CONNECTED,
            ConditionType.FOUR_G_DISCONNECTED,
            ConditionType.THREE_G_CONNECTED,
            ConditionType.THREE_G_DISCONNECTED,
            ConditionType.TWO_G_CONNECTED,
            ConditionType.TWO_G_DISCONNECTED
    )

    override fun t(): TriggerListener? {
        return listener
    }

    /**
     * The monitor cast is repeated on each call, so the register and unregister calls reach the
     * same NetworkCallbackMonitor only while the repository's callbackMonitor is unchanged.
     */
    override fun F(listener: TriggerListener?) {
        this.listener = listener

        if (listener == null) {
            (networkStateRepository.callbackMonitor as NetworkCallbackMonitor).removeCapabilitiesListener(this)
        } else {
            (networkStateRepository.callbackMonitor as NetworkCallbackMonitor).addCapabilitiesListener(this)
        }
    }

    override fun u(): TriggerType {
        return triggerType
    }

    override fun v(): List<ConditionType> {
        return networkStates
    }

    // ***************************************************
    // ************ Network Capabilities Listener method
    // ***************************************************

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        // The network and capabilities passed in are not read; every change leads to the same call
        // to m.
        m()
    }

    // Checks the service state values and the display info override type for an active 5G connection
    fun isFiveGActive(): Boolean {
        val stateHolder = telephony.stateHolder
        val telephonyState = stateHolder.telephonyState as TelephonyState?
        val serviceState = telephonyState?.serviceState

        // The text form of the service state is searched with the NR state pattern. A missing
        // service state leaves nrState null, and a value of 2 returns true at once.
        val nrState = serviceState?.let { ServiceStateRegex.findInt(it.toString(), ServiceStateRegex.NR_STATE_PATTERN) }

        if (nrState == 2) {
            return true
        }

        // On isAtLeastN the parser reads the network type from the service state. Otherwise the
        // type is pulled from the service state text by regex, which gives null when there is no
        // state.
        val networkType = if ((stateHolder.deviceSdk as DeviceSdk).isAtLeastN) {
            (stateHolder.serviceStateParser as ServiceStateParser).parseNetworkType(telephonyState?.serviceState)

        } else {
            telephonyState?.serviceState?.toString()?.let { ServiceStateRegex.findInt(it, ServiceStateRegex.NETWORK_TYPE_PATTERN) }
        }

        if (networkType == 4) {
            return true
        }

        // An override type of 4 counts in every detection mode, while 5 counts only when
        // fiveGDetectionMode is 0. For example, override 5 with mode 1 falls through to false.
        if (telephonyState?.displayInfo?.overrideNetworkType == 4) {
            return true
        }

        if ((stateHolder.configHolder as DeviceSettings).fiveGDetectionMode == 0
                && telephonyState?.displayInfo?.overrideNetworkType == 5) {
            return true
        }

        // This is reached only when neither the NR state, the network type, nor either override
        // rule matched.
        return false
    }
}
