package app.measurement;

import java.util.Iterator;

/**
 * Read-only iterator that casts each element of the wrapped iterator to a string.
 */
public final class StringIterator implements Iterator {
    /**
     * Iterator being wrapped.
     */
    public Iterator delegate;

    @Override
    public final boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public final Object next() {
        // A non-string element fails here with a ClassCastException.
        return (String) delegate.next();
    }

    @Override
    public final void remove() {
        // Always throws, which keeps the wrapped collection unchanged through this iterator.
        throw new UnsupportedOperationException("Remove not supported");
    }
}
