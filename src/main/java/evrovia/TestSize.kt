/*
 * Wraps a config's test size number unchanged.
 */
package evrovia

/**
 * The transfer size of a throughput test, by the number the config gives it under "test_size".
 */
data class TestSize(val numberValue: Int) {
    companion object {
        @JvmStatic
        fun getTestSizeFromInt(value: Int) = TestSize(value)
    }
}
