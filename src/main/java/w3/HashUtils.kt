/*
 * Plain concatenation, so a negative index keeps its sign; for example, (-1, "T-") gives "T--1".
 */
package w3

object HashUtils {
    /** The prefix with the index appended, e.g. numbered(2, "UPLOAD-THREAD-") is "UPLOAD-THREAD-2". */
    @JvmStatic
    fun numbered(index: Int, prefix: String): String = prefix + index
}
