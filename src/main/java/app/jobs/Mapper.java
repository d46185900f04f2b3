/*
 * Declares one operation that maps an object to another object.
 */
package app.jobs;

public interface Mapper {
  Object map(Object target);
}
