/*
 * Whether a larger or a smaller metric value counts as better.
 */
package performance;

public enum Direction {

  GREATER_BETTER,
  SMALLER_BETTER,

}
