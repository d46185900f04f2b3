/*
 * The list is empty, so no recipe can match until a config brings some.
 */
package app.assistant

import diagnostic.rules.Recipe

/**
 * The connectivity assistant's recipes until a config brings some. They are not in this source,
 * so there are none.
 */
object AssistantDefaults {
    @JvmField
    val RULES: List<Recipe> = listOf()
}
