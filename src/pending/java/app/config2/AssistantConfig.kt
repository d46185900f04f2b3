package app.config2

/**
 * Wraps the recipe list as the whole assistant config.
 */
data class AssistantConfig(
    val recipeList: List<Recipe>
)
