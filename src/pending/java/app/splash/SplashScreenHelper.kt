/*
 * Hooks a welcome activity's decor view so that its splash-screen listener runs. J reads the
 * activity from s, passes the activity's theme and a fresh TypedValue to L, and then installs the
 * listener.
 */
package app.splash

import android.content.res.Resources
import android.util.TypedValue
import android.view.ViewGroup
import io.sentry.android.replay.util.a_2
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

class SplashScreenHelper (activity: WelcomeActivity): a_2(activity) {

    /**
     * Created once with the helper, so every call to J installs this same listener instance.
     */
    @JvmField val hierarchyListener: SplashHierarchyListener = SplashHierarchyListener(this, activity)

    override fun J() {
        val attachedActivity = s as WelcomeActivity
        val appTheme: Resources.Theme = attachedActivity.theme
        L(appTheme, TypedValue())

        val windowDecorView = attachedActivity.window.decorView
        (windowDecorView as ViewGroup).setOnHierarchyChangeListener(
            hierarchyListener
        )
    }
}
