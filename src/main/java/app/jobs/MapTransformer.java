/*
 * Combines Mapper and Transformer, so one type must supply both map and transform.
 */
package app.jobs;

public interface MapTransformer extends Mapper, Transformer {}
