package listeners;

/**
 * Marks an activity that hosts the map pages.
 */
public interface MapHost {
}
