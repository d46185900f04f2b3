package app.semaphore;

import androidx.emoji2.text.s_2;

import app.internal.PropertyReader;

public abstract class SemaphoreTuning {
    /**
     * Read from a system property, defaulting to 100.
     */
    public static final int maxSpinCycles = PropertyReader.getIntProperty("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 12);
    /**
     * The cell states below are compared by identity, so each must stay a single shared instance.
     */
    public static final s_2 permit = new s_2("PERMIT", 6, false);
    public static final s_2 taken = new s_2("TAKEN", 6, false);
    public static final s_2 broken = new s_2("BROKEN", 6, false);
    public static final s_2 cancelled = new s_2("CANCELLED", 6, false);
    /**
     * Every segment's cell array is sized from this once, at class load.
     */
    public static final int segmentSize = PropertyReader.getIntProperty("kotlinx.coroutines.semaphore.segmentSize", 16, 12);
}
