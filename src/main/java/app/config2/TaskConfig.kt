/*
 * Holds cross-task delays as an untyped list that defaults to empty.
 */
package app.config2

data class TaskConfig(
    val crossTaskDelays: List<*> = listOf<Nothing>()
)
