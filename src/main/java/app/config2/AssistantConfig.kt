/*
 * Wraps a list of Recipe values as one immutable configuration object.
 */
package app.config2

import diagnostic.rules.Recipe

data class AssistantConfig(
    val recipes: List<Recipe>
)
