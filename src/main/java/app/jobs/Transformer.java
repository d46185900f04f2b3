/*
 * Declares a single operation turning an object into another object.
 */
package app.jobs;

public interface Transformer {
  Object transform(Object target);
}
