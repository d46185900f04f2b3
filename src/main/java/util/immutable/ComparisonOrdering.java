/*
 * Represents the still-equal state of a chained comparison. Each compare step runs the comparison
 * and returns the shared LESS, GREATER or EQUAL object chosen by the sign, and its own result is
 * 0.
 */
package util.immutable;

import java.util.Comparator;

public final class ComparisonOrdering extends ComparisonResult {
    public ComparisonOrdering() {
    }

    public static ComparisonResult fromSign(int sign) {
        return sign < 0 ? LESS : sign > 0 ? GREATER : EQUAL;
    }

    @Override
    public final ComparisonResult compareInts(int left, int right) {
        return fromSign(Integer.compare(left, right));
    }

    @Override
    public final ComparisonResult compareObjects(Object left, Object right, Comparator comparator) {
        return fromSign(comparator.compare(left, right));
    }

    @Override
    public final ComparisonResult compareBooleans(boolean left, boolean right) {
        return fromSign(Boolean.compare(left, right));
    }

    @Override
    public final ComparisonResult compareBooleansReversed(boolean left, boolean right) {
        // The arguments are swapped so that true sorts before false: compareBooleansReversed(true,
        // false) gives LESS.
        return fromSign(Boolean.compare(right, left));
    }

    @Override
    public final int getResult() {
        return 0;
    }
}
