/*
 * Holds the zero code that AbstractStub passes to BinderStub.
 */
package app.results;

public abstract class DefaultValues {
    public static final int defaultCode = 0;
}
