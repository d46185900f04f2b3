package app.invalidation;

import app.sqlite.DatabaseOpenHelper;

/**
 * Same shape as DelegatingCallbackBase: a DatabaseOpenHelper that also exposes its delegate.
 */
public abstract class DelegatingInvalidationBase implements DatabaseOpenHelper, HasDelegate {
}
