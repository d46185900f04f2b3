/*
 * Update carrying the speed test results to draw as markers.
 */
package map

import model.SpeedTestResult

data class UpdateMarkers(val speedTestResults: List<SpeedTestResult>) : MapUpdate()
