/*
 * Declaration order sets the ordinals: PING 0, DOWNLOAD 1, UPLOAD 2.
 */
package phases

/**
 * The three measurements of a speed test, in the order they run.
 */
enum class TestPhase {
    PING,
    DOWNLOAD,
    UPLOAD
}
