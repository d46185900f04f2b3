package assistant.analysis

/**
 * The explanation of an assistant result, written and read by its id. The ids the assistant knows are not
 * in this source, so the id that a recipe gives is kept as it is.
 */
data class Explanation(val id: Int)
