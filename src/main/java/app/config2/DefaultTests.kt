/*
 * With its one constant, any TestSuiteConfig's tests can only be ALL.
 */
package app.config2

/**
 * The test suites a config can name; the default runs them all.
 */
enum class DefaultTests {
    ALL
}
