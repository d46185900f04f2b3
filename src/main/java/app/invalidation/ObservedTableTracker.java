/*
 * Tracks, for each table index, whether a table is observed, based on a count greater than zero.
 * It reports only the changes since the last consume. previousState keeps the result of the
 * previous consume, and pending gates whether any work happens.
 */
package app.invalidation;

public final class ObservedTableTracker {
    public boolean pending;
    /**
     * Observer count per table; the array length is fixed by the constructor's tableCount.
     */
    public final long[] counts;
    public final boolean[] previousState;
    public final int[] changes;

    public ObservedTableTracker(int tableCount) {
        this.counts = new long[tableCount];
        this.previousState = new boolean[tableCount];
        this.changes = new int[tableCount];
    }

    // Per table: 1 = now observed, 2 = no longer observed, 0 = unchanged; null when nothing is pending.
    public final int[] consumeChangedTables() {
        synchronized (this) {
            // For example, counts {2,0} against previous {false,true} give changes {1,2}, and
            // previousState becomes {true,false}. pending is then cleared, so an immediate second
            // call returns null.
            if (this.pending) {
                long[] counts = this.counts;
                int index = 0;
                for (long count : counts) {
                    int next = index + 1;
                    boolean observed = count > 0L;
                    boolean[] previousState = this.previousState;
                    if (observed != previousState[index]) {
                        this.changes[index] = observed ? 1 : 2;
                    } else {
                        this.changes[index] = 0;
                    }
                    previousState[index] = observed;
                    index = next;
                }
                this.pending = false;
                // A clone is returned so callers never share the reused changes array.
                return (int[]) this.changes.clone();
            }
        }
        return null;
    }
}
