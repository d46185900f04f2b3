package listeners;

/**
 * Marks an activity that the connectivity receiver reports to.
 */
public interface ConnectivityListener {
}
