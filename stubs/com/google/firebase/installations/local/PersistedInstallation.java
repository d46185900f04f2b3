package com.google.firebase.installations.local;

/**
 * Stand-in for Firebase Installations' PersistedInstallation: only its registration status enum,
 * whose ordinal is what the "Status" entry of the persisted file holds.
 */
public class PersistedInstallation {

    public enum RegistrationStatus {
        ATTEMPT_MIGRATION,
        NOT_GENERATED,
        UNREGISTERED,
        REGISTERED,
        REGISTER_ERROR,
    }
}
