package app.invalidation;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Abstract base pairing a SupportSQLiteOpenHelper with access to its delegate.
 */
public abstract class DelegatingCallbackBase implements SupportSQLiteOpenHelper, HasDelegate {
}
