package diagnostic.rules

/**
 * Holds a name, an op and an expectedValue that may be null.
 */
data class Field(
    val name: String,
    val op: String,
    val expectedValue: Any?,
)
