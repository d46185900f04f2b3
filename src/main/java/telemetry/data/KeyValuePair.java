/*
 * Holds a string key and an arbitrary value in final fields, and uses both for equality, hashing
 * and the string form.
 */
package telemetry.data;

public final class KeyValuePair {
    public final String key;
    public final Object value;

    /**
     * The arguments come value first, then key.
     */
    public KeyValuePair(Object value, String key) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof KeyValuePair)) return false;
        KeyValuePair keyValuePair = (KeyValuePair) obj;
        Object otherValue = keyValuePair.value;
        if (!this.key.equals(keyValuePair.key)) return false;
        Object ownValue = this.value;
        return ownValue != null ? ownValue.equals(otherValue) : otherValue == null;
    }

    @Override
    public final int hashCode() {
        // The key's hash is multiplied by 31 and the value's hash is added, with 0 for a null
        // value; key "a" (hash 97) with a null value gives 3007.
        int keyHash = this.key.hashCode() * 31;
        Object obj = this.value;
        return keyHash + (obj != null ? obj.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Joins the two with no separator, so key "rate" and value 5 give "rate5".
        return this.key + this.value;
    }
}
