/*
 * Reads operator names for one subscription. Each call resolves a fresh TelephonyManager, narrowed
 * to the subscription unless it is -1.
 */
package device

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The device's operator names for a task's run: the network's operator name and code and the
 * SIM's, for the subscription given (-1 for the default one); empty without telephony.
 */
class DeviceInfoSource(private val context: Context) {
    /**
     * A null system service stays null, which makes each getter below answer with an empty string.
     */
    private fun telephony(subscriptionId: Int): TelephonyManager? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return if (subscriptionId == -1) telephonyManager else telephonyManager?.createForSubscriptionId(subscriptionId)
    }

    /**
     * The network name shown by the phone, or empty.
     */
    fun operatorName(subscriptionId: Int): String = telephony(subscriptionId)?.networkOperatorName ?: ""

    /**
     * The network's MCC+MNC code, or empty when it is unknown.
     */
    fun networkOperator(subscriptionId: Int): String = telephony(subscriptionId)?.networkOperator ?: ""

    /**
     * The SIM's MCC+MNC code, or empty.
     */
    fun simOperator(subscriptionId: Int): String = telephony(subscriptionId)?.simOperator ?: ""
}
