package app.network.monitor

import android.view.View
import chooser.ChoiceListener
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserSlot

// Only the app chooser's kind is here; the other kinds wait in src/pending/java (ScreenStatus.kt).
class ScreenStatus : ChoiceListener {
    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor(dependency1: Any?, dependency2: Any?) {
        this.primary = dependency1
        this.secondary = dependency2
    }

    override fun onChosen() {
        val slot = secondary as AppChooserSlot
        val activity = slot.activity
        // The current selection is applied before the chooser state and both slot selections are
        // cleared.
        AppChooserActivity.applySelection(activity, activity.dragging.app)
        (primary as View).visibility = View.GONE
        activity.dragging.bind(null)
        val activeSlot = activity.dragging
        activeSlot.state = AppChooserActivity.SlotState.CHOSEN
        activeSlot.app = null
        slot.app = null
    }
}
