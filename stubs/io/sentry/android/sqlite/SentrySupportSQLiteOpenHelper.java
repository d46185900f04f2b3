package io.sentry.android.sqlite;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Stand-in for Sentry's SQLite helper wrapper (sentry-android-sqlite, which the registry here does
 * not serve). The real one reports each SQL statement run through the helper as a Sentry span;
 * Sentry is off in this build, so create hands back the helper it is given.
 */
public final class SentrySupportSQLiteOpenHelper {

    private SentrySupportSQLiteOpenHelper() {
    }

    public static SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper delegate) {
        // Sentry's create returns an instance of this class wrapping delegate, but this stub's
        // result never is one.
        return delegate;
    }
}
