package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: it keeps the application context and the key that names
 * this app's persisted files, and connects to nothing.
 */
public class FirebaseApp {

    private final Context applicationContext;
    private final String persistenceKey;

    public FirebaseApp(Context applicationContext, String persistenceKey) {
        this.applicationContext = applicationContext;
        this.persistenceKey = persistenceKey;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The per-app key that Firebase puts into the names of the files it keeps for this app. */
    public String getPersistenceKey() {
        return persistenceKey;
    }
}
