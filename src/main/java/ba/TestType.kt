package ba

/**
 * The speed test's measurements that a runner prepares for.
 */
enum class TestType {
    LATENCY,
    UPLOAD
}
