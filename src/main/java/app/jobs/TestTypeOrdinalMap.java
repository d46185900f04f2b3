/*
 * Builds, once at class load, a table that turns a measurement.JobType constant's ordinal into a
 * fixed case number from 1 to 37, so a branch can use numbers that do not depend on the enum's
 * declaration order. The whole table is built in one static block and published through a single
 * array field; the class has no methods and takes no input.
 */
package app.jobs;

public abstract class TestTypeOrdinalMap {
  /**
   * Indexed by ordinal(); a slot holds 1 to 37 for the constants listed below and 0 for any other
   * constant, so a reader must treat 0 as no listed case. For example, the entry at
   * DOWNLOAD_SPEED.ordinal() is 1 and the one at LOW_DATA_TRANSFER.ordinal() is 37.
   */
  public static final int[] $EnumSwitchMapping$0;

  static {
    // Sized from values() rather than from the 37 entries, so every ordinal the running enum has
    // is a valid index, even if it holds more constants.
    int[] map = new int[measurement.JobType.values().length];
    // Each assignment sits in its own try: if the running JobType lacks that constant,
    // NoSuchFieldError is swallowed, that slot stays 0, and the remaining entries are still filled
    // instead of class loading failing.
    try {
      map[measurement.JobType.DOWNLOAD_SPEED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.UPLOAD_SPEED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.VIDEO.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.CORE.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.END_CORE.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.DAILY.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.UDP.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.UDP_VERIFICATION.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    // Numbers follow the order of this listing, not the enum's declaration order, so LATENCY reads
    // 9 here whatever its ordinal is.
    try {
      map[measurement.JobType.LATENCY.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.PUBLIC_IP.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.TRACEROUTE.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_DOWNLOAD.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_UPLOAD.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_SERVER_RESPONSE.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_ICMP.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_ICMP_PING.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.THROUGHPUT_ICMP_TRACEROUTE.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SCHEDULER_INFO.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.FLUSH_CONNECTION_INFO.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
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
      map[measurement.JobType.VALID_LOCATION.ordinal()] = 28;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.OPTIONAL_LOCATION.ordinal()] = 29;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.MANDATORY_LOCATION.ordinal()] = 30;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 31;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.FRESH_LOCATION_OR_KNOWN_WIFI_IP.ordinal()] = 32;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SEND_DAILY_RESULTS.ordinal()] = 33;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SEND_SINGLE_TASK_RESULT.ordinal()] = 34;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.SEND_RESULTS.ordinal()] = 35;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.TRIM_DATABASE_TABLES.ordinal()] = 36;
    } catch (NoSuchFieldError e) {}
    try {
      map[measurement.JobType.LOW_DATA_TRANSFER.ordinal()] = 37;
    } catch (NoSuchFieldError e) {}
    // The field is set only after every entry is written, so code using the initialized class sees
    // the complete table.
    $EnumSwitchMapping$0 = map;
  }
}
