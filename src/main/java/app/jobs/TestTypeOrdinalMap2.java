/*
 * Builds a second ordinal-to-case-number table over the same measurement.JobType constants, with
 * its own numbering from 1 to 37. It fills one array in a static block at class load and exposes
 * it through one field, like TestTypeOrdinalMap, but the two tables give different numbers for
 * many constants and are not interchangeable.
 */
package app.jobs;

public abstract class TestTypeOrdinalMap2 {
  /**
   * Indexed by ordinal(); CORE reads 1 here while it reads 4 in TestTypeOrdinalMap, and
   * DOWNLOAD_SPEED reads 4 here against 1 there. Constants not listed below keep 0.
   */
  public static final int[] $EnumSwitchMapping$0;

  static {
    // Length comes from values(), so no ordinal of the loaded enum can index past the end.
    int[] map = new int[measurement.JobType.values().length];
    // A constant missing from the loaded enum throws NoSuchFieldError on access; catching it per
    // entry leaves only that slot at 0 and lets the rest of the table load.
    try {
      map[measurement.JobType.CORE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.END_CORE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.DAILY.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.DOWNLOAD_SPEED.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.LATENCY.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.PUBLIC_IP.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.UDP.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.UDP_VERIFICATION.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_DOWNLOAD.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.UPLOAD_SPEED.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.VIDEO.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.TRACEROUTE.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SCHEDULER_INFO.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_UPLOAD.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_SERVER_RESPONSE.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.FLUSH_CONNECTION_INFO.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_ICMP.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_ICMP_PING.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_ICMP_TRACEROUTE.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
      // From WIFI_SCAN (20) through UPDATE_CONFIG (27), and again for TRIM_DATABASE_TABLES (36)
      // and LOW_DATA_TRANSFER (37), the numbers match the other table; the send and location
      // entries in between are ordered differently, so SEND_RESULTS is 28 here but 35 there.
      map[measurement.JobType.WIFI_SCAN.ordinal()] = 20;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.CONNECTIVITY_ASSISTANT.ordinal()] = 21;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.WIFI_INFORMATION_ELEMENTS.ordinal()] = 22;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.HTTP_HEAD_LATENCY.ordinal()] = 23;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SDK_TASK_LOGGER.ordinal()] = 24;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.CONCURRENT_JOB.ordinal()] = 25;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.CHECK_BACKGROUND_NETWORK_RESTRICTIONS.ordinal()] = 26;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.UPDATE_CONFIG.ordinal()] = 27;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SEND_RESULTS.ordinal()] = 28;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SEND_DAILY_RESULTS.ordinal()] = 29;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SEND_SINGLE_TASK_RESULT.ordinal()] = 30;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.VALID_LOCATION.ordinal()] = 31;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.OPTIONAL_LOCATION.ordinal()] = 32;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.MANDATORY_LOCATION.ordinal()] = 33;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 34;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.FRESH_LOCATION_OR_KNOWN_WIFI_IP.ordinal()] = 35;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.TRIM_DATABASE_TABLES.ordinal()] = 36;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.LOW_DATA_TRANSFER.ordinal()] = 37;
    } catch (NoSuchFieldError e) {}
    // Assigned only once all entries are filled, so the initialized class exposes the complete
    // table.
    $EnumSwitchMapping$0 = map;
  }
}
