/*
 * Pairs a name with one set of performance requirements.
 */
package performance;

public final class PerformanceSummary {

  public String name;

  public PerformanceRequirements requirements;

}
