package app.telephony

import android.telephony.TelephonyManager

/**
 * The operator name shown with a mobile connection, from the SIM and the network the device is
 * registered on.
 */
object OperatorNames {
    @JvmStatic fun getOperatorName(manager: TelephonyManager?): String {
        if (manager == null) return ""
        return if (manager.networkOperatorName.isNullOrBlank().not() &&
            manager.simOperatorName.isNullOrBlank().not())
        {
            // When SIM and network names match, the name is shown once; otherwise as "SIM |
            // network".
            if (manager.networkOperatorName == manager.simOperatorName)
                manager.networkOperatorName!!
            else
                manager.simOperatorName + " | " + manager.networkOperatorName
        } else if (manager.simOperatorName.isNullOrBlank().not()) {
            manager.simOperatorName
        } else if (manager.networkOperatorName.isNullOrBlank().not()) {
            manager.networkOperatorName
        } else {
            ""
        }
    }
}
