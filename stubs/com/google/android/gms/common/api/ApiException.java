package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException: a failure whose message is the status code and
 * message of the call's Status.
 */
public class ApiException extends Exception {

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
    }
}
