package diagnostic.rules

/**
 * Holds a key ("job.FIELD"), an op and an expectedValue that may be null.
 */
data class Field(
    val key: String,
    val op: String,
    val expectedValue: Any?,
)
