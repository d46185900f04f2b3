/*
 * Contract for turning one stack trace array into a filtered one.
 */
package util.trace;

public interface StackTraceFilter {
    StackTraceElement[] filter(StackTraceElement[] p0);
}
