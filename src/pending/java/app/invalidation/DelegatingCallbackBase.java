package app.invalidation;

import app.sqlite.DatabaseOpenHelper;

/**
 * Abstract base pairing a DatabaseOpenHelper with access to its delegate.
 */
public abstract class DelegatingCallbackBase implements DatabaseOpenHelper, HasDelegate {
}
