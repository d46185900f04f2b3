package databinding

import android.view.View

/**
 * layout_search_view: primary is the clear button, shown while there is text; secondary the search
 * field; exitButton closes the search.
 */
class LayoutSearchViewBinding(
    @JvmField val primary: View,
    @JvmField val exitButton: View,
    @JvmField val secondary: View
)
