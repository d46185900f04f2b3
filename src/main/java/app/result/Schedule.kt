package app.result

/**
 * The physical channel config that the telephony reported last, as text, and when.
 */
class Schedule(
    val configString: String? = null,
    val timestamp: Long? = null,
)
