/*
 * Holds one rating's limits, a latency ceiling plus download and upload floors, either read from
 * JSON keys or set directly.
 */
package performance;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger2;

public final class PerformanceRequirement {

  public PerformanceRating rating;

  public long maxLatency = 0;
  public long minDownload = 0;
  public long minUpload = 0;

  public PerformanceRequirement() {
  }

  /**
   * A missing key or an unknown rating name is logged. Fields read before the failure are kept,
   * and the rest stay null or 0.
   */
  public PerformanceRequirement(JSONObject jsonObject) {
    try {
      rating = PerformanceRating.valueOf(jsonObject.getString("perf"));
      maxLatency = jsonObject.getLong("maxLat");
      minDownload = jsonObject.getLong("minDl");
      minUpload = jsonObject.getLong("minUl");
    } catch (JSONException | IllegalArgumentException e) {
      Logger2.logErrorWithTag(e, "PerformanceRequirement");
    }
  }

  // Returns the threshold this requirement sets for the given metric
  public final long getThreshold(Metric metric) {
    switch (metric) {
      case DOWNLOAD:
        return minDownload;
      case UPLOAD:
        return minUpload;
      case LATENCY:
        return maxLatency;
      default:
        return 0;
    }
  }
}
