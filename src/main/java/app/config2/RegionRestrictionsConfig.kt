package app.config2

/**
 * Entries are untyped; callers must check element types.
 */
data class RegionRestrictionsConfig(
    val restrictionsList: List<*>
)
