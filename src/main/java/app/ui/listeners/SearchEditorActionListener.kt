/*
 * Forwards the keyboard Done action to the search card's onDoneAction callback and reports it as
 * handled. Other actions return false, so the system handles them.
 */
package app.ui.listeners

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchEditorActionListener(
    private val searchCardView: SearchCardView
) : OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Returns true even when no callback is set.
            searchCardView.onDoneAction?.invoke(v!!, actionId, event)
            true
        } else false
    }
}
