/*
 * Reacts to MainActivity's tab changes. It hides the monster view, pauses the handler of the
 * previously selected tab and resumes the new one. It then runs tab-specific work keyed by tab id:
 * it starts a test on tab 0, or shows the monster hint on tabs 1 to 3 when their flag is unset.
 * After recording the new tab id, it may show the monster again for the pro hint. The listener
 * keeps its own list of tab items, indexed by position, alongside the activity's currentTab and
 * selectedTabId.
 */
package app.ui.listeners2;

import java.util.ArrayList;

import app.map2.MonsterPreferences;
import com.google.android.material.tabs.TabLayout;

import pages.ActivityRef;
import tabs.TabItem;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class MainTabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final MainActivity activity;
    public final ArrayList tabs;

    public MainTabSelectedListener(MainActivity activity, ArrayList tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        MainActivity mainActivity = this.activity;
        // The view is hidden first, so a hint from the previous tab never stays visible. Later
        // steps may show it again.
        mainActivity.monsterView.hide();
        // currentTab is the index into tabs, while the tab id decides which handler and
        // hint apply.
        int position = mainActivity.currentTab = tab.getPosition();
        TabItem item = (TabItem) tabs.get(position);
        int tabPosition = item.tabId;
        // selectedTabId still holds the old id here. It is overwritten only after the new handler
        // resumes, so that update must stay below.
        ActivityRef previousHandler = mainActivity.getTabFragment(mainActivity.selectedTabId);
        if (previousHandler != null) {
            previousHandler.onPagePause();
        }

        // getTabFragment can return null. In that case the pause or resume step is skipped.
        ActivityRef selectedHandler = mainActivity.getTabFragment(tabPosition);
        if (selectedHandler != null) {
            selectedHandler.onPageResume();
        }

        // Ids outside 0 to 3 run no tab-specific step but still update selectedTabId and check the
        // pro hint.
        if (tabPosition == 0) {
            if (mainActivity.speedTestFragment != null) {
                mainActivity.speedTestFragment.startTestWhenReady();
            }
        } else if (tabPosition == 1) {
            if (!MonsterPreferences.getInstance().getPreferenceFlag("pref_monster_dialog_dashboard")) {
                mainActivity.monsterView.show();
            }
        } else if (tabPosition == 2) {
            if (!MonsterPreferences.getInstance().getPreferenceFlag("pref_monster_dialog_coverage")) {
                mainActivity.monsterView.show();
            }
        } else if (tabPosition == 3) {
            if (!MonsterPreferences.getInstance().getPreferenceFlag("pref_monster_dialog_history")) {
                mainActivity.monsterView.show();
            }
        }

        mainActivity.selectedTabId = tabPosition;
        // On any tab, the monster is shown again when the pro flag is unset and
        // haveAllDialogsBeenShown returns true.
        if (!MonsterPreferences.getInstance().getPreferenceFlag("pref_monster_dialog_pro")
                && MonsterPreferences.getInstance().haveAllDialogsBeenShown()
        ) {
            mainActivity.monsterView.show();
        }
    }

    // Leaving or re-selecting a tab needs nothing here; the next selection does the work.
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
