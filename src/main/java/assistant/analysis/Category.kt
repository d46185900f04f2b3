/*
 * Categories sort in ascending id order. The data class's equals also uses only id, so it agrees
 * with compareTo.
 */
package assistant.analysis

/**
 * The category of an assistant result, written and read by its id. The ids the assistant knows are not
 * in this source, so the id that a recipe gives is kept as it is; categories order by their id.
 */
data class Category(val id: Int) : Comparable<Category> {
    override fun compareTo(other: Category): Int = id.compareTo(other.id)
}
