package app.config2

/**
 * The regions that restrict the SDK, each as a set of names.
 */
data class RegionRestrictionsConfig(
    val restrictionsList: List<RegionRestriction>
)
