package app.host;

/**
 * Marks a host of the speed-test page; SpeedTestFragment keeps a reference to it but calls nothing
 * on it.
 */
public interface SpeedTestCallbacks {
}
