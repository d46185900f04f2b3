/*
 * Entry set for an immutable map stored as an alternating key/value array holding entryCount
 * pairs. Iteration and copying go through the list view built by createAsList, while membership
 * asks keyLookup for the key's value instead of scanning the array.
 */
package util.immutable;

import java.util.Map;

public final class ImmutableMapEntrySet extends ImmutableSetBase {
    public final transient Object[] alternatingKeysAndValues;
    public final transient int entryCount;
    public final transient ConfigStore keyLookup;

    public ImmutableMapEntrySet(ConfigStore keyLookup, Object[] alternatingKeysAndValues, int entryCount) {
        this.keyLookup = keyLookup;
        this.alternatingKeysAndValues = alternatingKeysAndValues;
        this.entryCount = entryCount;
    }

    @Override
    public final ImmutableListBase createAsList() {
        return new ImmutableMapEntryList(this);
    }

    @Override
    public final UnmodifiableIterator newIterator() {
        return asList().listIterator(0);
    }

    @Override
    public final boolean isPartial() {
        return true;
    }

    @Override
    public final boolean contains(Object object) {
        if (object instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) object;
            Object key = entry.getKey();
            Object value = entry.getValue();
            // An entry counts as present only when its value is non-null and equals what keyLookup
            // returns for its key. A null value or an object that is not a Map.Entry gives false.
            if (!(value == null || !value.equals(this.keyLookup.get(key)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int size() {
        return this.entryCount;
    }

    @Override
    public final int copyInto(int offset, Object[] into) {
        return asList().copyInto(offset, into);
    }
}
