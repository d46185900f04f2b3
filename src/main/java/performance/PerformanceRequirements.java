/*
 * Maps each rating to its PerformanceRequirement and rates a measured value by checking ratings
 * from AWESOME down to POOR, returning the first whose threshold the value meets.
 */
package performance;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger2;

public final class PerformanceRequirements {

  public HashMap requirementMap;

  public PerformanceRequirements() {
  }

  /**
   * A later entry with the same rating replaces an earlier one, and an entry whose rating failed
   * to parse is stored under a null key.
   */
  public PerformanceRequirements(JSONArray jsonArray) {
    requirementMap = new HashMap();

    // Requirements are keyed by their rating
    for (int i = 0; i < jsonArray.length(); i++) {
      try {
        final JSONObject jsonObject = jsonArray.getJSONObject(i);
        final PerformanceRequirement requirement = new PerformanceRequirement(jsonObject);
        requirementMap.put(requirement.rating, requirement);
      } catch (JSONException e) {
        Logger2.logErrorWithTag(e, "PerformanceRequirements");
      }
    }
  }

  /**
   * Falls back to POOR when no rating's threshold is met.
   */
  public final PerformanceRating getRating(final long value, Metric metric) {
    for (PerformanceRequirement requirement : (ArrayList<PerformanceRequirement>) getRequirementList()) {
      long metricVal = requirement.getThreshold(metric);
      PerformanceRating rating = requirement.rating;

      // Values under 1000 are compared against thresholds scaled by 1000, except for latency
      if (metric != Metric.LATENCY && value < 1000) {
        metricVal = metricVal * 1000;
      }

      Direction direction;
      switch (metric) {
        case DOWNLOAD:
          direction = Direction.GREATER_BETTER;
          break;
        case UPLOAD:
          direction = Direction.GREATER_BETTER;
          break;
        case LATENCY:
          direction = Direction.SMALLER_BETTER;
          break;
        default:
          direction = Direction.SMALLER_BETTER;
      }

      if (direction == Direction.GREATER_BETTER) {
        if (value >= metricVal) {
          return rating;
        }
      }
      else {
        // A latency of zero or below is rated POOR at once, before its threshold is checked.
        if (value <= 0) {
          return PerformanceRating.POOR;
        }
        // A latency of 25 against an AWESOME ceiling of 30 returns AWESOME.
        if (value <= metricVal) {
          return rating;
        }
      }
    }
    return PerformanceRating.POOR;
  }

  // Requirements in rating order, best first; ROCKET is not included
  public final ArrayList getRequirementList() {
    ArrayList output = new ArrayList();

    output.add(getRequirement(PerformanceRating.AWESOME));
    output.add(getRequirement(PerformanceRating.VERY_GOOD));
    output.add(getRequirement(PerformanceRating.OK));
    output.add(getRequirement(PerformanceRating.POOR));

    return output;
  }

  public final PerformanceRequirement getRequirement(PerformanceRating rating) {
    // Returns null when no requirement was loaded for the rating.
    return (PerformanceRequirement) requirementMap.get(rating);
  }

  @Override
  public final String toString() {
    if (requirementMap != null) {
      return requirementMap.toString();
    }
    return "mRequirementMap NULL";
  }

}
