package tabs

/**
 * One tab of the main screen: its title and the id that picks its page, handler and hint.
 */
class TabItem(val title: String, @JvmField val tabId: Int)
