package app.config2

/**
 * Timing settings of the SDK's constrained tasks. No code in this source reads them, so they are
 * named by their position.
 */
data class ConstraintTaskConfig(
    val value0: Long,
    val value1: Long,
    val value2: Long,
    val value3: Long,
    val value4: Long,
    val value5: Long,
    val value6: Int,
    val value7: Long,
    val value8: Boolean,
    val value9: Long,
    val value10: Long,
    val value11: Int,
    val value12: Int,
    val value13: Long
)
