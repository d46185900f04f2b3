/*
 * Holds no state; flush only nulls the shared FeatureInfo.pingProcess field.
 */
package sdk;

import evrovia.FeatureInfo;

/**
 * Clears the ping run's shared process once it is over, so that a late timeout ends no later run's
 * process.
 */
public final class SdkSupport {
    public static void flush() {
        FeatureInfo.pingProcess = null;
    }
}
