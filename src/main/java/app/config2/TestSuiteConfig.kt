package app.config2

/**
 * Which of the SDK's tests run.
 */
data class TestSuiteConfig(
    val tests: DefaultTests
)
