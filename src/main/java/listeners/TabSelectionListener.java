package listeners;

/**
 * Marks an activity whose tab changes the pages follow.
 */
public interface TabSelectionListener {
}
