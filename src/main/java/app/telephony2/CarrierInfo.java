/*
 * Immutable holder for the eSIM manager, telephony manager, DeviceSdk and package manager passed
 * to the constructor. All four fields are public and final, so an instance never changes after it
 * is built. equals and hashCode compare only euiccManager, telephonyManager and registrationInfo,
 * null-safely, so two instances that differ only in packageManager are equal.
 */
package app.telephony2;

import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;

import app.sdk2.DeviceSdk;

public final class CarrierInfo {
    public final EuiccManager euiccManager;
    public final DeviceSdk registrationInfo;
    public final TelephonyManager telephonyManager;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact runtime class must match, so an object of any other type is never equal.
        if (CarrierInfo.class == obj.getClass()) {
            CarrierInfo carrierInfo = (CarrierInfo) obj;
            // Each field pair matches when both sides are null or when equals on the left value
            // returns true.
            if (!(this.euiccManager != null ? this.euiccManager.equals(carrierInfo.euiccManager) : carrierInfo.euiccManager == null)
                    || !(this.telephonyManager != null ? this.telephonyManager.equals(carrierInfo.telephonyManager) : carrierInfo.telephonyManager == null)
                    || !(this.registrationInfo != null ? this.registrationInfo.equals(carrierInfo.registrationInfo) : carrierInfo.registrationInfo == null)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        EuiccManager euicc = this.euiccManager;
        int i = 0;
        // Standard 31-multiplier fold with null counted as 0: hashes a, b and c give (a*31 + b)*31
        // + c, and all-null fields give 0.
        int hashCode = (euicc != null ? euicc.hashCode() : 0) * 31;
        TelephonyManager telephony = this.telephonyManager;
        int partial = (hashCode + (telephony != null ? telephony.hashCode() : 0)) * 31;
        DeviceSdk deviceSdk = this.registrationInfo;
        if (deviceSdk != null) {
            i = deviceSdk.hashCode();
        }
        return partial + i;
    }

    public CarrierInfo(EuiccManager euiccManager, TelephonyManager telephonyManager, DeviceSdk deviceSdk, PackageManager packageManager) {
        this.euiccManager = euiccManager;
        this.telephonyManager = telephonyManager;
        this.registrationInfo = deviceSdk;
        this.packageManager = packageManager;
    }

    /**
     * Set by the constructor but left out of equals and hashCode.
     */
    public final PackageManager packageManager;
}
