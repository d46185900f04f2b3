/*
 * Immutable list backed by the first length slots of an array, starting at index 0. get checks the
 * index against length and rejects null slots. copyInto copies those slots into a target array at
 * an offset and returns the next free index.
 */
package util.immutable;

import java.util.Objects;
import support.ContextResolver;

public final class ArrayImmutableList extends ImmutableListBase {
    public static final ArrayImmutableList EMPTY = new ArrayImmutableList(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int length;

    public ArrayImmutableList(Object[] elements, int length) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final int copyInto(int offset, Object[] into) {
        System.arraycopy(this.elements, 0, into, offset, this.length);
        // Copying 3 elements at offset 2 fills into[2] through into[4] and returns 5.
        return offset + this.length;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int getLength() {
        return this.length;
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final boolean isPartial() {
        return false;
    }

    @Override
    public final Object get(int i) {
        ContextResolver.checkIndex(i, this.length);
        Object obj = this.elements[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
