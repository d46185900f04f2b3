/*
 * Watches a view group's children in one of two modes, chosen by the constructor. In mode 0 it
 * waits on a welcome activity's decor view for a SplashScreenView, computes system window insets
 * on that view's root against the widest possible bounds, and then detaches itself from the decor
 * view. In mode 1 it forwards each add and each removal to the coordinator layout's H. Before
 * forwarding a removal, it calls p(2) on the layout.
 */
package app.splash

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.window.SplashScreenView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import compat.TestConfig
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

class SplashHierarchyListener : ViewGroup.OnHierarchyChangeListener {

    // 0: splash screen listener of a WelcomeActivity, 1: forwarding listener of a CoordinatorLayout
    @JvmField val mode: Int
    /**
     * The activity in mode 0 or the layout in mode 1; both are KeyEvent.Callback, so one field can
     * hold either, and each mode casts it back.
     */
    @JvmField val host: KeyEvent.Callback

    constructor(helper: SplashScreenHelper, attachedActivity: WelcomeActivity) {
        mode = 0
        host = attachedActivity
    }

    constructor(coordinatorLayout: CoordinatorLayout) {
        mode = 1
        host = coordinatorLayout
    }

    override fun onChildViewAdded(parent: View?, child: View?) {
        when (mode) {
            0 -> {
                // Children of any other type leave the listener attached, so it keeps waiting for
                // the splash view.
                if (child is SplashScreenView) {
                    val insets = TestConfig.newInsetsBuilder().build()
                    val windowBounds = Rect(
                        Int.MIN_VALUE,
                        Int.MIN_VALUE,
                        Int.MAX_VALUE,
                        Int.MAX_VALUE
                    )
                    // This compares by reference: the branch runs only when
                    // computeSystemWindowInsets returns the same insets object it was given.
                    if (insets === child.rootView.computeSystemWindowInsets(insets, windowBounds)) {
                        // Some types of insets require non-empty windowBounds to be consumed.
                        windowBounds.isEmpty
                    }

                    // Remove the HierarchyListener once the SplashScreen has been added.
                    ((host as WelcomeActivity).window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
                }
            }
            else -> (host as CoordinatorLayout).H?.onChildViewAdded(parent, child)
        }
    }

    override fun onChildViewRemoved(p0: View?, p1: View?) {
        when (mode) {
            // Mode 0 ignores removals.
            0 -> {
            }
            else -> {
                val coordinatorLayout = host as CoordinatorLayout
                // p(2) runs on the layout before the removal is forwarded; when H is null, the
                // removal is not forwarded.
                coordinatorLayout.p(2)
                coordinatorLayout.H?.onChildViewRemoved(p0, p1)
            }
        }
    }
}
