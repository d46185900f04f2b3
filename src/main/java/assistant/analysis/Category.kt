package assistant.analysis

/**
 * The category of an assistant result, written and read by its id. The ids the assistant knows are not
 * in this source.
 */
enum class Category(val id: Int)
