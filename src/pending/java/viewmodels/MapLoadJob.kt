package viewmodels

import kotlinx.coroutines.CoroutineScope
import map.MapViewModel
import map.UpdateHeaderStats
import kotlin.coroutines.Continuation

/**
 * A job launched in the map view model's scope. Kind 2 reloads the header figures, as the view
 * model does when its updates start; the main screen runs it after the saved tests changed (a
 * test deleted from the history, or changed on its details screen). The completion is the one a
 * suspend lambda is built with; launch supplies its own, so callers pass null.
 */
class MapLoadJob(
    private val viewModel: MapViewModel,
    completion: Continuation<Unit>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            2 -> viewModel.postUpdate(UpdateHeaderStats(viewModel.speedtestResultPuller.calculateHeaderStates()))
        }
    }
}
