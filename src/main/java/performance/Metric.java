/*
 * The three measured quantities that thresholds and ratings are read for.
 */
package performance;

public enum Metric {

  DOWNLOAD,
  UPLOAD,
  LATENCY,

}
