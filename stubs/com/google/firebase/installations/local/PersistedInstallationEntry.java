package com.google.firebase.installations.local;

/**
 * Stand-in for Firebase Installations' PersistedInstallationEntry: the values of one persisted
 * installation (id, registration status, tokens and their times, last error) and their builder.
 */
public final class PersistedInstallationEntry {

    private final String firebaseInstallationId;
    private final PersistedInstallation.RegistrationStatus registrationStatus;
    private final String authToken;
    private final String refreshToken;
    private final long expiresInSecs;
    private final long tokenCreationEpochInSecs;
    private final String fisError;

    private PersistedInstallationEntry(Builder builder) {
        firebaseInstallationId = builder.firebaseInstallationId;
        registrationStatus = builder.registrationStatus;
        authToken = builder.authToken;
        refreshToken = builder.refreshToken;
        expiresInSecs = builder.expiresInSecs;
        tokenCreationEpochInSecs = builder.tokenCreationEpochInSecs;
        fisError = builder.fisError;
    }

    public String getFirebaseInstallationId() { return firebaseInstallationId; }

    public PersistedInstallation.RegistrationStatus getRegistrationStatus() { return registrationStatus; }

    public String getAuthToken() { return authToken; }

    public String getRefreshToken() { return refreshToken; }

    public long getExpiresInSecs() { return expiresInSecs; }

    public long getTokenCreationEpochInSecs() { return tokenCreationEpochInSecs; }

    public String getFisError() { return fisError; }

    /** A builder that starts with both times at 0 and the status ATTEMPT_MIGRATION. */
    public static Builder builder() {
        return new Builder()
                .setTokenCreationEpochInSecs(0L)
                .setRegistrationStatus(PersistedInstallation.RegistrationStatus.ATTEMPT_MIGRATION)
                .setExpiresInSecs(0L);
    }

    public static final class Builder {
        private String firebaseInstallationId;
        private PersistedInstallation.RegistrationStatus registrationStatus;
        private String authToken;
        private String refreshToken;
        private long expiresInSecs;
        private long tokenCreationEpochInSecs;
        private String fisError;

        public Builder setFirebaseInstallationId(String value) { firebaseInstallationId = value; return this; }

        public Builder setRegistrationStatus(PersistedInstallation.RegistrationStatus value) { registrationStatus = value; return this; }

        public Builder setAuthToken(String value) { authToken = value; return this; }

        public Builder setRefreshToken(String value) { refreshToken = value; return this; }

        public Builder setExpiresInSecs(long value) { expiresInSecs = value; return this; }

        public Builder setTokenCreationEpochInSecs(long value) { tokenCreationEpochInSecs = value; return this; }

        public Builder setFisError(String value) { fisError = value; return this; }

        public PersistedInstallationEntry build() {
            return new PersistedInstallationEntry(this);
        }
    }
}
