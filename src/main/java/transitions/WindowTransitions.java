/*
 * Postpones the activity's enter transition, which stays held until the screen calls
 * startPostponedEnterTransition. Every path that shows the content must therefore make that call.
 */
package transitions;

import android.app.Activity;

/**
 * Window transitions of a screen opened with shared elements from a list row.
 */
public final class WindowTransitions {

    /**
     * Holds the enter transition back until the screen has laid out its content, so the shared
     * elements have their places to move to; a layout listener of the screen starts it then.
     */
    public static void setup(Activity activity) {
        activity.postponeEnterTransition();
    }
}
