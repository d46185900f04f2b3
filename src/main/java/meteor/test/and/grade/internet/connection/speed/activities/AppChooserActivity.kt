/*
 * Builds the chooser from the performance config. Saved choices are placed into the six chosenApps
 * slots, every other app becomes a grid tile, and the drag fields below are shared by all slot
 * listeners. chosenApps is the one record of what is chosen: selectApp fills a free slot in it,
 * and applySelection adds a grid tile for an app outside it. openAppPerformance compares
 * chosenApps with each app's saved position to decide what to write and which result to return.
 * Back and Up both go through openAppPerformance(false), so leaving always saves.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import app.ui.listeners2.AppChooserClickListener
import app.ui.listeners2.AppChooserDialogTask
import app.ui.listeners2.AppChooserRunnable
import app.ui.listeners2.BaseDrawerActivity
import choice.ChoiceState
import listeners.MonsterTapHandler
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.LockableScrollView
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import monster.MonsterBadge
import monster.MonsterDialog

/**
 * Lets the user pick the apps whose performance is rated after each test: six chosen slots above
 * a grid of the other apps, filled and emptied by dragging (AppDragTouchListener). Leaving saves
 * the slots to app_choice; the speed-test tab starts a test on result 2 and marks its ratings
 * outdated on result 1.
 */
class AppChooserActivity : BaseDrawerActivity(), MonsterTapHandler {

	enum class SlotState {
		EMPTY,
		CHOSEN,
		CHOOSEABLE
	}

	/** Every app of the performance config, in config order. */
	lateinit var apps: ArrayList<ChoiceState>

	/** The apps saved as chosen when the screen opened. */
	lateinit var selectedApps: ArrayList<ChoiceState>

	/** The app in each chosen slot, null where the slot is free; the index is the saved position. */
	lateinit var chosenApps: Array<ChoiceState?>

	/**
	 * One view per SLOT_IDS entry, at the same index as chosenApps.
	 */
	lateinit var slots: Array<AppChooserSlot>

	/** The copy of an app that follows the finger while it is dragged. */
	lateinit var dragging: AppChooserSlot

	lateinit var gridLayout: GridLayout

	lateinit var scrollView: LockableScrollView

	lateinit var placeholder: View

	lateinit var monsterView: MonsterBadge

	@JvmField
	var monsterDialog: MonsterDialog? = null

	@JvmField
	val handler = Handler(Looper.getMainLooper())

	@JvmField
	val showMonsterRunnable = AppChooserRunnable(this, 0)

	// The drag state of the current gesture, kept here because every slot's listener shares it.
	@JvmField
	var isDragging = false

	@JvmField
	var touchStartTime = 0L

	@JvmField
	var touchDuration = 0L

	@JvmField
	var downRawX = 0f

	@JvmField
	var downRawY = 0f

	@JvmField
	var rawX = 0f

	@JvmField
	var rawY = 0f

	@JvmField
	var lastTouchLocation = IntArray(2)

	/** The chosen slot under the dragged app, or -1. */
	@JvmField
	var hoverIndex = -1

	/** The chosen slot a drag started from, or -1. */
	@JvmField
	var pressedIndex = -1

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_app_chooser)

		val rootView = findViewById<ViewGroup>(R.id.activity_app_chooser)
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setTitle(R.string.app_chooser_title)
		scrollView = findViewById(R.id.scrollView)
		gridLayout = findViewById(R.id.gridLayout)
		placeholder = findViewById(R.id.placeholder)
		findViewById<View>(R.id.btRequestMoreApps).setOnClickListener(AppChooserClickListener(this, 0))
		findViewById<View>(R.id.btTestAppPerformance).setOnClickListener(AppChooserClickListener(this, 1))

		// As in the speed-test tab, the choices are read again when the config was already loaded.
		val config = Application.getPerformanceConfig()
		if (!config.loadConfig()) {
			config.getAppChoices()
		}
		@Suppress("UNCHECKED_CAST")
		apps = config.choices as ArrayList<ChoiceState>
		@Suppress("UNCHECKED_CAST")
		selectedApps = config.selectedChoices as ArrayList<ChoiceState>

		// Each saved app goes to its saved position, or to the first free slot when that one is
		// taken or out of range.
		chosenApps = arrayOfNulls(SLOT_IDS.size)
		for (app in selectedApps) {
			// Example: saved positions 0, 0 and 9 put the first app in slot 0, the second in slot
			// 1 (the first free one) and the third, whose position is out of range, in slot 2.
			val position = if (app.position < chosenApps.size && chosenApps[app.position] == null) app.position else chosenApps.indexOf(null)
			// With all six slots taken, indexOf gives -1 and the app is not placed here; the grid
			// loop below then gives it a tile.
			if (position != -1) {
				chosenApps[position] = app
			}
		}
		slots = Array(SLOT_IDS.size) { i ->
			val app = chosenApps[i]
			if (app != null) AppChooserSlot(this, app, SLOT_IDS[i]) else AppChooserSlot(this, SLOT_IDS[i])
		}
		// With nothing saved yet every app starts chosen, as the last chosen app can never be
		// dragged out.
		if (selectedApps.isEmpty()) {
			// It runs before the grid loop, which skips every app already in chosenApps.
			AppChooserRunnable(this, 1).run()
		}
		for (app in apps) {
			if (!chosenApps.contains(app)) {
				applySelection(this, app)
			}
		}
		placeholder.visibility = if (chosenApps.any { it != null }) View.VISIBLE else View.GONE

		// The dragged copy is moved by the down events the slots' listeners send it: its top left
		// goes to the event's raw point, in this root's coordinates.
		dragging = AppChooserSlot(this, R.id.draggingApp)
		// The listener returns true, so it consumes every event sent to the dragged copy.
		dragging.view.setOnTouchListener { view, event ->
			view.x = event.rawX
			view.y = event.rawY
			true
		}

		monsterView = MonsterBadge()
		monsterView.attachTo(rootView)

		// Registered with this activity as lifecycle owner, so the callback is removed when the
		// activity is destroyed.
		onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				openAppPerformance(false)
			}
		})
	}

	override fun onSupportNavigateUp(): Boolean {
		// Up goes through the same callback as Back, so both save and set the result.
		onBackPressedDispatcher.onBackPressed()
		return true
	}

	override fun onResume() {
		super.onResume()
		monsterView.listener = this
		// A new mode-0 AppChooserDialogTask is set on every resume, replacing any mode-1 task that
		// a tap set.
		monsterView.setAction(AppChooserDialogTask(this, 0))
	}

	override fun onPause() {
		super.onPause()
		// Taps never reach a paused screen; onResume sets both again.
		monsterView.listener = null
		monsterView.setAction(null)
	}

	override fun onStop() {
		super.onStop()
		// Keeps a pending showMonsterRunnable from running after the screen is no longer visible.
		handler.removeCallbacks(showMonsterRunnable)
	}

	override fun onMonsterClicked() {
		monsterView.setAction(AppChooserDialogTask(this, 1))
	}

	/**
	 * Saves each app whose slot changed (its slot index, or -1 for an app in the grid) and
	 * leaves: with result 2 the speed-test tab starts a test, with 1 it shows that the ratings are
	 * outdated, and with nothing changed the result stays cancelled.
	 */
	fun openAppPerformance(startTest: Boolean) {
		val dao = SpeedTestDatabase.getInstance(this).choiceDao()
		var changed = false
		for (app in apps) {
			// indexOf gives -1 for an app in the grid, so an app moved from slot 2 to the grid is
			// saved as -1; an app still at its saved index is skipped.
			val position = chosenApps.indexOf(app)
			if (position == app.position) {
				continue
			}
			// The prepared insert statement is borrowed from the DAO and always given back in the
			// outer finally, even when the transaction throws.
			val statement = dao.choiceInsert.acquire()
			statement.bindString(1, app.app.name)
			statement.bindLong(2, position.toLong())
			try {
				dao.database.beginTransaction()
				try {
					statement.executeInsert()
					dao.database.setTransactionSuccessful()
				} finally {
					dao.database.endTransaction()
				}
			} finally {
				dao.choiceInsert.release(statement)
			}
			// Updated only after the write, so a throwing insert leaves the old position in place.
			app.position = position
			changed = true
		}
		// startTest wins and gives result 2 even when nothing changed; otherwise the result is 1
		// only when at least one row was written.
		setResult(if (startTest) 2 else if (changed) 1 else Activity.RESULT_CANCELED)
		finish()
	}

	companion object {

		@JvmField
		var initMarker = 0

		/** The chosen slots, in saved-position order. */
		val SLOT_IDS = intArrayOf(R.id.chosenApp1, R.id.chosenApp2, R.id.chosenApp3, R.id.chosenApp4, R.id.chosenApp5, R.id.chosenApp6)

		/** Whether a raw screen point lies on the view. */
		@JvmStatic
		fun isPointInside(view: View, x: Float, y: Float): Boolean {
			val location = IntArray(2)
			view.getLocationOnScreen(location)
			// Edges count as inside. Example: a 50 by 40 view at screen point (100, 200) accepts x
			// from 100 to 150 and y from 200 to 240.
			return x >= location[0] && x <= location[0] + view.width && y >= location[1] && y <= location[1] + view.height
		}

		/** Puts the app into the first free chosen slot; with every slot taken nothing changes. */
		@JvmStatic
		fun selectApp(activity: AppChooserActivity, app: ChoiceState) {
			val index = activity.chosenApps.indexOf(null)
			if (index == -1) {
				return
			}
			activity.chosenApps[index] = app
			app.selected = true
			val slot = activity.slots[index]
			// The slot's view, state and app are all updated, so the slot and chosenApps agree.
			slot.bind(app)
			slot.state = SlotState.CHOSEN
			slot.app = app
		}

		/**
		 * Adds the app at the end of the grid as a choosable tile, one column wide and square; an
		 * app dragged out of the chosen slots lands there.
		 */
		@JvmStatic
		fun applySelection(activity: AppChooserActivity, app: ChoiceState) {
			app.selected = false
			val tile = AppChooserSlot(activity, app)
			val grid = activity.gridLayout
			// Uses integer division on the screen width, not the grid's own width. Example: a 1080
			// px screen with 24 px padding on each side and 4 columns gives 258 px tiles.
			val size = (activity.resources.displayMetrics.widthPixels - grid.paddingLeft - grid.paddingRight) / grid.columnCount
			val params = GridLayout.LayoutParams()
			params.width = size
			params.height = size
			grid.addView(tile.view, params)
		}
	}
}
