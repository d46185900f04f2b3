package assistant.analysis

/**
 * The solution of an assistant result, written and read by its id. The ids the assistant knows are not
 * in this source.
 */
enum class Solution(val id: Int)
