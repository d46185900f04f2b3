/*
 * Represents a decided comparison holding its sign, -1 for LESS and 1 for GREATER. Every later
 * compare step ignores its arguments and returns this, so the first unequal step fixes the result.
 */
package util.immutable;

import java.util.Comparator;

public final class SignedComparison extends ComparisonResult {
    public final int result;

    public SignedComparison(int result) {
        this.result = result;
    }

    @Override
    public final ComparisonResult compareInts(int left, int right) {
        return this;
    }

    @Override
    public final ComparisonResult compareObjects(Object left, Object right, Comparator comparator) {
        // The comparator is never called, so later keys can neither change the outcome nor throw.
        return this;
    }

    @Override
    public final ComparisonResult compareBooleans(boolean left, boolean right) {
        return this;
    }

    @Override
    public final ComparisonResult compareBooleansReversed(boolean left, boolean right) {
        return this;
    }

    @Override
    public final int getResult() {
        return this.result;
    }
}
