/*
 * Holds one app's parsed performance config and rates speed-test results. parseActivities fills
 * summaries from a JSON array; the static getRating combines per-metric ratings, and isRocket
 * checks a result against the loaded config's ROCKET entry.
 */
package performance;

import java.util.ArrayList;

import model.SpeedTestResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger2;

/**
 * One app of the performance config: its name, icon, overall thresholds and the thresholds of
 * each of its activities.
 */
public final class AppEntry {

  public String name;

  public String iconPath;

  public PerformanceRequirements requirements;

  /**
   * A raw list of PerformanceSummary, appended in array order; parseActivities only appends, so
   * calling it twice doubles the entries.
   */
  public final ArrayList summaries = new ArrayList();

  /**
   * Each activity gives a PerformanceSummary with its "name" and "requirements"; an activity whose
   * keys fail to parse is still added with what was read.
   */
  public final void parseActivities(JSONArray activities) throws JSONException {
    for (int i = 0; i < activities.length(); i++) {
      // getJSONObject sits outside the try, so an element that is not an object aborts the whole
      // parse with JSONException.
      final JSONObject activityJson = activities.getJSONObject(i);
      final PerformanceSummary summary = new PerformanceSummary();
      try {
        summary.name = activityJson.getString("name");
        // If name is missing, the requirements are not read either; if only requirements fail, the
        // name stays set.
        summary.requirements = new PerformanceRequirements(activityJson.getJSONArray("requirements"));
      } catch (JSONException e) {
        Logger2.logErrorWithTag(e, "AppEntry");
      }
      summaries.add(summary);
    }
  }

  /**
   * Rates a whole result: each of download, upload and latency is rated against the thresholds
   * and the worst of the three is returned.
   */
  public static PerformanceRating getRating(PerformanceRequirements requirements, SpeedTestResult result) {
    PerformanceRating worst = requirements.getRating(result.downloadSpeed, Metric.DOWNLOAD);
    PerformanceRating upload = requirements.getRating(result.uploadSpeed, Metric.UPLOAD);
    PerformanceRating latency = requirements.getRating(result.latency, Metric.LATENCY);
    // Keeps the largest getValue(), and on a tie the earlier metric wins: download 2, upload 3,
    // latency 3 returns upload.
    if (upload.getValue() > worst.getValue()) {
      worst = upload;
    }
    if (latency.getValue() > worst.getValue()) {
      worst = latency;
    }
    return worst;
  }

  /**
   * A result is rocket when it meets all three ROCKET thresholds of the loaded config; no result
   * is not.
   */
  public static boolean isRocket(SpeedTestResult result) {
    if (result == null) {
      return false;
    }
    PerformanceConfig config = meteor.test.and.grade.internet.connection.speed.Application.getPerformanceConfig();
    config.loadConfig();
    PerformanceRequirement rocket = config.requirements.getRequirement(PerformanceRating.ROCKET);
    // Bounds are inclusive and latency must be positive, so a result with latency 0 is never
    // rocket.
    return result.downloadSpeed >= rocket.minDownload && result.uploadSpeed >= rocket.minUpload
        && result.latency > 0 && result.latency <= rocket.maxLatency;
  }
}
