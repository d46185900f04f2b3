package containers

import android.view.View

/**
 * The coverage filter dialog's views, looked up once when the dialog is built: its card, the three
 * network-type boxes and its close and info icons.
 */
class ComponentContainer {
    var root: View? = null
    var checkBox2g: View? = null
    var checkBox4g: View? = null
    var checkBox5g: View? = null
    var closeIcon: View? = null
    var infoIcon: View? = null
}
