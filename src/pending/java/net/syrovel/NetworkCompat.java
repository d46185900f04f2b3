/*
 * Thin static wrappers around Android platform calls, each fixing one argument: the extension
 * queried, the window type, the route preference scan flag and the parcel write flags.
 */
package net.syrovel;

import android.content.Context;
import android.media.RouteDiscoveryPreference;
import android.os.Parcel;
import android.os.ext.SdkExtensions;
import android.telephony.NetworkRegistrationInfo;
import util.immutable.ArrayImmutableList;

public abstract class NetworkCompat {
    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static Context createWindowContext(Context context) {
        return context.createWindowContext(1, null);
    }

    public static RouteDiscoveryPreference.Builder newRouteDiscoveryPreferenceBuilder(
            ArrayImmutableList preferredFeatures) {
        // The list becomes the builder's preferred features, and the active-scan flag is set to
        // false.
        return new RouteDiscoveryPreference.Builder(preferredFeatures, false);
    }

    public static void noop() {
    }

    public static void writeRegistrationInfo(NetworkRegistrationInfo info, Parcel dest) {
        info.writeToParcel(dest, 1);
    }
}
