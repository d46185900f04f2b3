/*
 * Converts java.time values: a local date-time to its ISO date string, and an instant to an offset
 * date-time in UTC.
 */
package telemetry.data;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class DateTimes {
    public static String formatIsoDate(LocalDateTime localDateTime) {
        return localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);// yyyy-MM-dd
    }
    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) {
        // The instant itself is unchanged; only its fields are now read at offset zero.
        return instant.atOffset(ZoneOffset.UTC);
    }
}
