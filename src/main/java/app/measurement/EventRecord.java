package app.measurement;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Immutable record of an event name, its origin and its metrics.
 *
 * Copy helpers produce new instances through the main constructor. The constructor requires
 * non-empty identifiers and non-negative counters.
 */
public final class EventRecord {
    public final String name;
    public final Long defaultValue;
    public final String origin;
    public final Boolean active;
    public final long timestamp;
    public final long count;
    public final long creationTimestamp;
    public final Long minimumValue;
    public final Long maximumValue;
    public final long lastTimestamp;
    public final long firstTimestamp;

    public EventRecord(long timestamp, String name, String origin) {
        // All counters and the creation, last and first timestamps start at 0; the optional values
        // start as null.
        this(name, origin, 0L, 0L, 0L, timestamp, 0L, null, null, null,
                null);
    }

    /**
     * Creates a copy of this record with a different timestamp.
     */
    public final EventRecord withTimestamp(long timestamp) {
        Long defaultValue = this.defaultValue;
        Boolean active = this.active;
        // Every field except timestamp is carried over; the constructor checks all arguments
        // again.
        return new EventRecord(this.name, this.origin, this.creationTimestamp, this.lastTimestamp,
                this.firstTimestamp, timestamp, this.count, this.minimumValue, this.maximumValue,
                defaultValue, active);
    }

    /**
     * Creates a copy of this record with new maximum, default and active values; a false flag is
     * stored as null.
     */
    public final EventRecord withConditions(Long maximumValue, Long defaultValue, Boolean active) {
        // Only Boolean.TRUE or null is ever stored, so callers must treat null as false.
        Boolean enabled = active != null && !active ? null : active;
        long count = this.count;
        Long minimumValue = this.minimumValue;
        // The minimum value is kept; only the maximum, default and active values are replaced.
        return new EventRecord(this.name, this.origin, this.creationTimestamp, this.lastTimestamp,
                this.firstTimestamp, this.timestamp, count, minimumValue, maximumValue, defaultValue, enabled);
    }

    public EventRecord(String name, String origin, long creationTimestamp, long lastTimestamp,
                long firstTimestamp, long timestamp, long count,
                Long minimumValue, Long maximumValue, Long defaultValue, Boolean active) {
        super();
        Preconditions.checkNotEmpty(name);
        Preconditions.checkNotEmpty(origin);
        // The timestamp argument is the only long that is not checked, so it may be negative.
        Preconditions.checkArgument(creationTimestamp >= 0);
        Preconditions.checkArgument(lastTimestamp >= 0);
        Preconditions.checkArgument(firstTimestamp >= 0);
        Preconditions.checkArgument(count >= 0);
        this.name = name;
        this.origin = origin;
        this.creationTimestamp = creationTimestamp;
        this.lastTimestamp = lastTimestamp;
        this.firstTimestamp = firstTimestamp;
        this.timestamp = timestamp;
        this.count = count;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.defaultValue = defaultValue;
        this.active = active;
    }
}
