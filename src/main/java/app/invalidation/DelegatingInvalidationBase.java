package app.invalidation;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Same shape as DelegatingCallbackBase: a SupportSQLiteOpenHelper that also exposes its delegate.
 */
public abstract class DelegatingInvalidationBase implements SupportSQLiteOpenHelper, HasDelegate {
}
