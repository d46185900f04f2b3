/*
 * Carries the state of a chained comparison through three shared instances. EQUAL keeps comparing
 * at each step, while LESS and GREATER stop there. For example, EQUAL.compareInts(1,
 * 1).compareInts(2, 3).getResult() yields -1.
 */
package util.immutable;

import java.util.Comparator;

public abstract class ComparisonResult {
    public static final ComparisonOrdering EQUAL = new ComparisonOrdering();
    public static final SignedComparison LESS = new SignedComparison(-1);
    public static final SignedComparison GREATER = new SignedComparison(1);

    public abstract ComparisonResult compareBooleans(boolean left, boolean right);

    public abstract ComparisonResult compareBooleansReversed(boolean left, boolean right);

    public abstract ComparisonResult compareInts(int left, int right);

    public abstract ComparisonResult compareObjects(Object left, Object right, Comparator comparator);

    public abstract int getResult();
}
