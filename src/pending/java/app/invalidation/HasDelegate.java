package app.invalidation;

import app.sqlite.DatabaseOpenHelper;

public interface HasDelegate {
    /**
     * Exposes the DatabaseOpenHelper that this object wraps.
     */
    DatabaseOpenHelper getDelegate();
}
