package telephony.listener

import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo

/** The telephony's service state and display info, as the 5G mmWave check reads them. */
class TelephonyState(val serviceState: ServiceState?, val displayInfo: TelephonyDisplayInfo?)
