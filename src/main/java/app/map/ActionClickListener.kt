/*
 * Handles a button click in one of two ways chosen by kind. Kind 0 rebuilds the view model's UI
 * state, posts it and refreshes location. Any other kind opens this app's details screen in system
 * settings.
 */
package app.map

import android.content.Intent
import android.net.Uri
import android.view.View
import map.UiState

/** Click listener that refreshes the permission and location state or opens the application settings.*/
class ActionClickListener(
        private val fragment: MapFragment,
        private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                val viewModel = fragment.viewModel
                viewModel.updateUiState()
                // Posts a UiState built from viewModel.uiState only after updateUiState has run,
                // so the posted state includes that update.
                viewModel.postUpdate(UiState(viewModel.uiState))
                viewModel.refreshLocation(true)
            }
            else -> {
                // Open application info settings
                val ac = (fragment.activity as android.app.Activity)
                ac.startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", ac.packageName, null)).apply {
                    // NEW_TASK starts the settings screen as its own task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        }
    }
}
