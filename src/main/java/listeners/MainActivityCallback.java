package listeners;

/**
 * Marks the main screen, which the speed-test, map, coverage and history pages live in.
 */
public interface MainActivityCallback {
}
