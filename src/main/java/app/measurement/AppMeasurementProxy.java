/*
 * Declares the measurement operations a caller can invoke: reading app and instance ids, event
 * counts, session start time and the current screen, logging events, setting default parameters
 * and the user id, and reading, setting and clearing user and conditional user properties.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AppMeasurementProxy {

    String getAppId();

    String getGmpAppId();

    int getEventCount(String str);

    long getSessionStartTime();

    void setUserId(String str);

    String getAppInstanceId();

    String getCurrentScreenName();

    void setDefaultParams(Bundle bundle);

    List getConditionalUserProperties(String str, String str2);

    void clearConditionalUserProperty(String str);

    void logEvent(String str, String str2, Bundle bundle);

    Map getUserProperties(String str, String str2, boolean z);

    void setConditionalUserProperty(String str, String str2, Bundle bundle);
}
