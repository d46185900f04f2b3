/*
 * Holds one shared Symbol marker named NO_OWNER, created once when the class loads.
 */
package app.semaphore;

import kotlinx.coroutines.internal.Symbol;

public abstract class SemaphoreConstants {
    public static final Symbol noOwner;

    static {
        noOwner = new Symbol("NO_OWNER");
    }
}
