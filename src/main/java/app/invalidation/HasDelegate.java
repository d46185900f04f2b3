package app.invalidation;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public interface HasDelegate {
    /**
     * Exposes the SupportSQLiteOpenHelper that this object wraps.
     */
    SupportSQLiteOpenHelper getDelegate();
}
