/*
 * Builds a lookup table once, when the class initialises, from each JobType constant's ordinal to
 * a fixed case number from 1 to 37. The table is sized from JobType.values(), so every ordinal
 * indexes it. Constants that are not listed keep the default 0, which matches no case number. Each
 * assignment sits in its own try block, so a constant missing from the loaded JobType skips only
 * its own entry, and the remaining entries are still filled.
 */
package telemetry.mapping;

import measurement.JobType;

// Maps JobType ordinals to switch case numbers.
public abstract class JobTypeSwitchMap {
    /**
     * Index it with a constant's ordinal to get that constant's case number; for example, VIDEO's
     * ordinal gives 3.
     */
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The length equals the number of JobType constants, so the table stays in bounds even if
        // constants are added or reordered, and only listed constants get a nonzero entry.
        int[] mapping = new int[JobType.values().length];
        // If DOWNLOAD_SPEED is missing from the loaded enum, reading it throws NoSuchFieldError;
        // catching the error leaves the table as it was, and filling moves on to the next
        // constant.
        try {
            mapping[JobType.DOWNLOAD_SPEED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // The numbers follow this listing order, not the ordinals, so reordering JobType changes
        // no case number.
        try {
            mapping[JobType.UPLOAD_SPEED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.LATENCY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.CORE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.END_CORE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.DAILY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.UDP.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.UDP_VERIFICATION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.PUBLIC_IP.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.TRACEROUTE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.THROUGHPUT_DOWNLOAD.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.THROUGHPUT_UPLOAD.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.THROUGHPUT_SERVER_RESPONSE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.THROUGHPUT_ICMP.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.THROUGHPUT_ICMP_PING.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.THROUGHPUT_ICMP_TRACEROUTE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.SCHEDULER_INFO.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.FLUSH_CONNECTION_INFO.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.WIFI_SCAN.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.CONNECTIVITY_ASSISTANT.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.WIFI_INFORMATION_ELEMENTS.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.HTTP_HEAD_LATENCY.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.SDK_TASK_LOGGER.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.CONCURRENT_JOB.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.CHECK_BACKGROUND_NETWORK_RESTRICTIONS.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.UPDATE_CONFIG.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.VALID_LOCATION.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.OPTIONAL_LOCATION.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.MANDATORY_LOCATION.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.FRESH_LOCATION_OR_KNOWN_WIFI_IP.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.SEND_RESULTS.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.SEND_DAILY_RESULTS.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.SEND_SINGLE_TASK_RESULT.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JobType.TRIM_DATABASE_TABLES.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            // A new JobType constant needs its own try block with the next free number, 38; until
            // then it maps to 0.
            mapping[JobType.LOW_DATA_TRANSFER.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        // The field is assigned only after every entry is written, and class initialisation
        // finishes before other code can read it, so readers always see the complete table.
        $EnumSwitchMapping$0 = mapping;
    }
}
