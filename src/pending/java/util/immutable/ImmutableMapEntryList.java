/*
 * List view over an entry set's alternating key/value array, where entry i pairs slot 2i with slot
 * 2i+1, so index 1 reads slots 2 and 3.
 */
package util.immutable;

import java.util.AbstractMap;
import java.util.Objects;
import support.ContextResolver;

public final class ImmutableMapEntryList extends ImmutableListBase {
    public final ImmutableMapEntrySet map;

    public ImmutableMapEntryList(ImmutableMapEntrySet map) {
        this.map = map;
    }

    @Override
    public final boolean isPartial() {
        return true;
    }

    @Override
    public final Object get(int index) {
        // The bound is entryCount, the number of pairs, not the length of the array.
        ContextResolver.checkIndex(index, this.map.entryCount);
        Object[] alternatingKeysAndValues = this.map.alternatingKeysAndValues;
        Object obj = alternatingKeysAndValues[index * 2];
        Objects.requireNonNull(obj);
        Object obj2 = alternatingKeysAndValues[(index * 2) + 1];
        Objects.requireNonNull(obj2);
        // Each call builds a new entry that rejects setValue, though its key and value are the
        // stored objects themselves.
        return new AbstractMap.SimpleImmutableEntry<>(obj, obj2);
    }

    @Override
    public final int size() {
        return this.map.entryCount;
    }
}
