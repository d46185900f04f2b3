/*
 * Mutable holder for two strings, with no behavior of its own.
 */
package monster;

public final class StringPair {
    public String first;
    public String second;
}
