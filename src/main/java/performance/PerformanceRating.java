/*
 * Rating levels from AWESOME down to POOR, plus ROCKET, each with an integer value.
 */
package performance;

public enum PerformanceRating {

  AWESOME(0),
  VERY_GOOD(1),
  OK(2),
  POOR(3),
  ROCKET(4),

  ;

  private int mValue;

  PerformanceRating(int value) {
    mValue = value;
  }

  public int getValue() {
    return mValue;
  }
}
