package apps

import performance.PerformanceRating

/**
 * One app of a test's per-app JSON ("name", "icon_path", "performance"), as the share card shows
 * it: the logo is looked up by iconPath among the drawables.
 */
data class TestedApp(
    val name: String,
    val iconPath: String,
    val performance: PerformanceRating,
)
