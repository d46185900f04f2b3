/*
 * TabLayoutMediator calls onConfigureTab once for each page with that page's index. The title
 * comes from the list entry at the same index, so the list must hold an entry for every page.
 */
package tabtitles

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import tabs.TabItem

/**
 * Gives each tab that TabLayoutMediator creates the title of the item at its position. The kind
 * tells the callers apart; the main screen passes 17.
 */
class TabTitleStrategy(val tabs: ArrayList<TabItem>, val kind: Int) : TabLayoutMediator.TabConfigurationStrategy {

	override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
		tab.text = tabs[position].title
	}
}
