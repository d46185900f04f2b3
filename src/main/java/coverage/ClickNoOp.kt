package coverage

import android.view.View

/**
 * Takes a click and does nothing with it, so it does not reach the view below.
 */
class ClickNoOp : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
