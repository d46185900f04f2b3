/*
 * Runnable for the app chooser, with the mode fixed at construction. Mode 0 reveals the monster
 * view. Any other mode selects every app in the activity's list that is not already selected.
 */
package app.ui.listeners2;

import java.util.ArrayList;
import java.util.Iterator;

import choice.ChoiceState;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public final class AppChooserRunnable implements Runnable {

    public final int mode;
    public final AppChooserActivity activity;

    public AppChooserRunnable(AppChooserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppChooserActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Only mode 0 reveals the view. Every other value selects apps.
                activity.monsterView.show();
                break;
            default:
                AppChooserActivity ac = activity;
                // Iterating a copy of ac.apps keeps the loop valid even if selectApp changes that
                // list while it runs.
                Iterator iterator = (new ArrayList<ChoiceState>(ac.apps)).iterator();

                while (iterator.hasNext()) {
                    ChoiceState cs = (ChoiceState) iterator.next();
                    // Apps already in selectedApps are skipped. Each remaining app is selected
                    // once, so afterwards every listed app is selected.
                    if (!ac.selectedApps.contains(cs)) {
                        AppChooserActivity.selectApp(ac, cs);
                    }
                }
                break;
        }
    }
}
