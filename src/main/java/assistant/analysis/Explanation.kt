package assistant.analysis

/**
 * The explanation of an assistant result, written and read by its id. The ids the assistant knows are not
 * in this source.
 */
enum class Explanation(val id: Int)
