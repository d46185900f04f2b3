/*
 * Declares the calls a measurement service exposes across a Binder boundary: logging events,
 * setting user and conditional user properties, querying stored data, and controlling sessions.
 * Every method declares RemoteException, so each call can fail when the remote side is
 * unreachable.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Extending IInterface requires asBinder, which returns the Binder behind either a local or a
 * proxy implementation.
 */
public interface IMeasurementService extends IInterface {

    // ===== Event Logging =====

    void logEvent(Bundle eventBundle, EventParams params) throws RemoteException;

    void uploadBatch(Event event, EventParams params) throws RemoteException;

    // ===== Property Management =====

    void setUserProperty(UserAttribute property, EventParams params) throws RemoteException;

    void setConditionalUserProperty(ConditionalUserProperty cup, EventParams params) throws RemoteException;

    // ===== Data Queries =====

    List getConditionalUserProperties(Bundle queryBundle, EventParams params) throws RemoteException;

    /**
     * Unlike getConditionalUserProperties, this variant takes plain strings and no EventParams.
     */
    List getConditionalUserPropertiesByName(String appId, String origin, String propertyName) throws RemoteException;

    List getUserProperties(String appId, String origin, String propertyName, boolean includeInternal) throws RemoteException;

    List getUserPropertiesByName(String appId, String origin, boolean includeInternal, EventParams params) throws RemoteException;

    List getEvents(String appId, String origin, EventParams params) throws RemoteException;

    String getAppInstanceId(EventParams params) throws RemoteException;

    // ===== Session Lifecycle =====

    void startSession(EventParams params) throws RemoteException;

    void endSession(EventParams params) throws RemoteException;

    void resetSession(EventParams params) throws RemoteException;

    void resetAnalyticsData(EventParams params) throws RemoteException;

    // ===== Callbacks & Introspection =====

    void setEventCallback(long timestamp, String callbackType, String eventName, String params) throws RemoteException;

    AppInstanceInfo getSessionInfo(EventParams params) throws RemoteException;

    byte[] performAction(Event event, String packageName) throws RemoteException;
}
