package assistant.analysis

/**
 * The icon of an assistant result, written and read by its id. The ids the assistant knows are not
 * in this source.
 */
enum class Icon(val id: Int)
