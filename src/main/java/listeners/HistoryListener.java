package listeners;

/**
 * Marks an activity that hosts the history page.
 */
public interface HistoryListener {
}
