/*
 * Runs the speed-test screen: onCreate builds a telephony network monitor with a signal-strength
 * reader chosen by SDK level and binds the injected test runner, and onCreateView wires the views,
 * the apps list and numbered click listeners. startTestAnimation begins a run and may stop early
 * at a data-usage dialog. startPingTest and the three update methods rate the values in testResult
 * and recolour each phase's circle, label, meteor and progress bar. showTestResults drops the
 * circles into place and slides the header and app list back in, and resetUi and resetCircle
 * return every view to its start position using screenWidth and screenHeight. The main handler,
 * timeoutRunnable and the runner's listener are shared across these steps and released in
 * onDestroy.
 */
package app.speedtest2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator

import animation.TranslationAnimator
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import app.animation.LayoutListener
import dialogs.DialogLauncher
import network.NetworkType
import network.TagInfo
import listeners.FragmentAttachListener
import listeners.MainActivityCallback
import app.host.SpeedTestCallbacks
import app.legacysignal.LegacySignalStrengthStrategy
import location.LocationHelper
import app.util.Logger2
import app.map2.MonsterPreferences
import app.measurement.ProgressUpdater
import app.network.ConnectionLabels
import app.parcel.PermissionCallbacks
import app.permissions.PermissionChecker
import model.SpeedTestResult
import app.sdk2.DeviceSdk
import app.signal.DeviceSdkWrapper
import app.signal.LatestSignalStrengthStrategy
import app.signal.NewSignalStrengthStrategy
import app.signal.NewerSignalStrengthStrategy
import app.signal.SignalStrengthStrategy
import app.telephony.TelephonyNetworkMonitor
import config.ConfigMode
import app.runner.NetworkTestRunner
import app.ui.Analytics
import app.ui.AppUtils
import app.ui.ThemeColors
import app.ui.TimeRange
import app.ui.listeners2.MainRunnable
import monster.MonsterBadge
import monster.MonsterDialog
import performance.Metric
import performance.PerformanceRating
import performance.PerformanceRequirements
import performance.AppEntry
import ui.adapter.AppsAdapter

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

import java.util.Arrays
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

/**
 * Implements PermissionCallbacks so the permission outcome forwarded in onRequestPermissionsResult
 * comes back to this fragment's onPermissionsGranted and onPermissionsDenied.
 */
class SpeedTestFragment : Fragment(), PermissionCallbacks {

    lateinit var pingLabel: CircularTextView
    lateinit var downloadLabel: CircularTextView
    lateinit var uploadLabel: CircularTextView

    lateinit var pingCircle: Circle
    lateinit var downloadCircle: Circle
    lateinit var uploadCircle: Circle

    lateinit var accelerateInterpolator: AccelerateDecelerateInterpolator
    lateinit var decelerateInterpolator: DecelerateInterpolator

    lateinit var pingMeteor: Meteor
    lateinit var uploadMeteor: Meteor
    lateinit var downloadMeteor: Meteor

    lateinit var introPingCircle: Circle
    lateinit var introDownloadCircle: Circle
    lateinit var introUploadCircle: Circle

    lateinit var connectionTypeText: TextView
    lateinit var connectedToText: TextView

    lateinit var startButton: Button
    lateinit var restartButton: Button
    lateinit var addMoreButton: Button
    lateinit var loadingButtonProgress: ProgressBar
    lateinit var testProgressBar: SmoothProgressBar

    lateinit var appList: RecyclerView
    lateinit var appAdapter: AppsAdapter

    lateinit var cardLayout: RelativeLayout
    lateinit var rocketLayout: View
    lateinit var closeCardButton: RelativeLayout

    lateinit var centerGuideline: View

    lateinit var headerLayout: RelativeLayout
    lateinit var appsDivider: View
    lateinit var resultHeader: View

    lateinit var refreshLayout: FrameLayout

    lateinit var shareButton: FloatingActionButton

    lateinit var animationHelper: TranslationAnimator

    /**
     * Set from the host activity in onResume, so code that dereferences it with !! relies on
     * onResume having run first.
     */
    @JvmField var monsterBadge: MonsterBadge? = null
    /**
     * Created lazily by setDataUsageDialog or onStartClicked and reused after that.
     */
    @JvmField var monsterDialog: MonsterDialog? = null

    lateinit var deviceInfo: DeviceSdk
    lateinit var locationPermissionChecker: PermissionChecker
    lateinit var viewModel: TelephonyNetworkMonitor

    lateinit var performanceRater: PerformanceRequirements
    /**
     * Read with !! by the update methods and the rocket branch of showTestResults; a null here
     * throws NullPointerException, which some of those methods catch and log.
     */
    @JvmField var testResult: SpeedTestResult? = null
    @JvmField var poorMaxLatency = 0
    @JvmField var awesomeMaxLatency = 0

    /**
     * Ended in showTestResults if it is still running, so a leftover animation cannot keep moving
     * views once the results show.
     */
    @JvmField var runningAnimator: ObjectAnimator? = null

    lateinit var locationHelper: LocationHelper

    /**
     * Every centring and off-screen position in resetUi, resetCircle and the move and intro
     * methods is computed from these two values, which start at 0.
     */
    @JvmField var screenWidth: Int = 0
    @JvmField var screenHeight: Int = 0
    /**
     * Used by resetUi as a horizontal offset for the restart, loading and share buttons; its sign
     * depends on isRtl.
     */
    @JvmField var rightButtonMargin: Float = 0.toFloat()
    @JvmField var defaultMargin: Float = 0.toFloat()
    @JvmField var poorColor: Int = 0
    @JvmField var currentColor: Int = 0
    /**
     * Passed as the scale maximum to AppUtils.setSpeedValue for the download circle;
     * uploadMaxValue does the same for the upload circle.
     */
    @JvmField var downloadMaxValue: Int = 0
    @JvmField var uploadMaxValue: Int = 0

    lateinit var displayMetrics: DisplayMetrics

    /**
     * The first startTestAnimation slides the card in from the intro screen; every later call
     * slides the previous results off screen instead.
     */
    @JvmField var firstRun = true
    /**
     * Holds the time of the result shown by showTestResults, or -1 when no result has a time.
     */
    @JvmField var resultTimestamp = -1L
    @JvmField var isRtl: Boolean = false

    @JvmField var speedTestCallbacks: SpeedTestCallbacks? = null
    @JvmField var navigationCallbacks: MainActivityCallback? = null

    @JvmField var testState: ConfigMode = ConfigMode.NOT_STARTED

    @JvmField var tagInfo: TagInfo? = null
    /**
     * Carries timeoutRunnable and the delayed step runnables; onDestroy removes only
     * timeoutRunnable.
     */
    @JvmField val mainHandler = Handler()
    @JvmField val speedTestManagerLazy = inject<NetworkTestRunner>()
    @JvmField val telephonyManagerLazy = inject<TelephonyManager>()
    @JvmField val stateObserver = ResultObserver(this)
    /**
     * Posted by startPingTest and removed by showTestResults and onDestroy, so it stays pending
     * only while a test is on screen.
     */
    @JvmField val timeoutRunnable = SpeedtestStepRunnable(this, 5)
    @JvmField val progressUpdater = ProgressUpdater(this)

    /**
     * Makes the data-usage dialog appear at most once per fragment instance, whatever the
     * preference flag says.
     */
    @JvmField var dataUsageDialogShown = false

    @JvmField val testRunning = AtomicBoolean(false)
    /**
     * Set true in onResume and false in onPause, so it reads true while the fragment is resumed.
     */
    @JvmField val isPaused = AtomicBoolean(false)
    /**
     * Read by needsLocationPermission: once it is true and the stored request preference is set,
     * the location prompt is not offered again.
     */
    @JvmField val permissionRequested = AtomicBoolean(false)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Arrays.toString(permissions)
        Arrays.toString(grantResults)
        // The fragment passes itself as the callback target, so DialogLauncher can report the
        // outcome through this class's PermissionCallbacks methods.
        DialogLauncher.dispatchPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPause() {
        isPaused.set(false)
        super.onPause()
    }

    override fun onDestroy() {
        // Removing the pending timeout first keeps it from firing on a fragment whose views are
        // being torn down.
        mainHandler.removeCallbacks(timeoutRunnable)
        if (getSpeedTestManager() != null) {
            try {
                // Clearing the listener set in onCreate before unbinding undoes onCreate's setup
                // in reverse order; a RemoteException from either call is logged and destruction
                // continues.
                getSpeedTestManager()!!.listener = null
                getSpeedTestManager()!!.unbind(context as Context)
            } catch (e: RemoteException) {
                Logger2.logErrorWithTag(e, "SpeedtestFragment")
            }
        }

        super.onDestroy()
    }

    fun getSpeedTestManager(): NetworkTestRunner? {
        // Reading value resolves the Koin injection on first use; later calls return the same
        // instance.
        return speedTestManagerLazy.value as NetworkTestRunner?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // needsLocationPermission asks locationPermissionChecker for location access.
        deviceInfo = DeviceSdk(0)
        // The checker built here serves needsLocationPermission; the monitor below gets its own
        // checker instance.
        locationPermissionChecker = PermissionChecker(requireContext(), deviceInfo)
        val currentContext = context!!
        val telephonyManager = telephonyManagerLazy.value as TelephonyManager
        val wifiManager = currentContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val connectivityManager = currentContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val sdk = DeviceSdk(0)
        val sdkWrapper = DeviceSdkWrapper(sdk)
        // The monitor starts with a placeholder tag: NetworkType.NONE, -1 for the numeric fields
        // and empty strings.
        val emptyTagInfo = TagInfo(-1, NetworkType.NONE, -1, "", "")
        val permissionChecker = PermissionChecker(currentContext, DeviceSdk(0))
        val strategySdk = DeviceSdk(0)
        // Pick the signal strength reader that matches the device's SDK level
        val signalStrategy: SignalStrengthStrategy = if (strategySdk.isAtLeastS) {
            LatestSignalStrengthStrategy()
        } else if (strategySdk.isAtLeastR) {
            NewerSignalStrengthStrategy()
        } else if (strategySdk.isAtLeastQ) {
            NewSignalStrengthStrategy()
        } else {
            LegacySignalStrengthStrategy()
        }
        viewModel = TelephonyNetworkMonitor(
            currentContext,
            telephonyManager,
            connectivityManager,
            wifiManager,
            sdkWrapper,
            sdk,
            emptyTagInfo,
            permissionChecker,
            signalStrategy
        )
        // Shared translation helper used for the slide-off animations in startTestAnimation; the
        // results and intro animations build their own helpers.
        animationHelper = TranslationAnimator(context, 16)
        accelerateInterpolator = AccelerateDecelerateInterpolator()
        decelerateInterpolator = DecelerateInterpolator()
        locationHelper = get<LocationHelper>()
        // The listener is attached before bind, and onDestroy clears it before unbind, so the two
        // calls are always paired in this order.
        getSpeedTestManager()!!.listener = MonsterDialogHelper(this, 5)
        getSpeedTestManager()!!.bind(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_speedtest, container, false)

        (context as FragmentAttachListener).onFragmentAttached(this)

        displayMetrics = DisplayMetrics()
        // Fills displayMetrics before setupAppList runs further down, because setupAppList reads
        // widthPixels from it.
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        val resources = requireContext().resources
        // Stored for resetUi, which flips the sign of the button offset for right-to-left layouts.
        isRtl = resources.getBoolean(R.bool.is_rtl_layout)
        rightButtonMargin = getResources().getDimension(R.dimen.button_right_margin)
        defaultMargin = getResources().getDimension(R.dimen.default_margin)

        startButton = rootView.findViewById(R.id.btStartTest)
        // Each view gets a ResultsClickListener with its own index, 0 to 5, so one listener class
        // can serve the start, restart, share, add-more, close-card and refresh controls.
        startButton.setOnClickListener(ResultsClickListener(this, 0))
        centerGuideline = rootView.findViewById(R.id.centerGuideline)
        loadingButtonProgress = rootView.findViewById(R.id.loadingTestButton)

        restartButton = rootView.findViewById(R.id.btStartTestAgain)
        // The restart and share buttons start invisible and inert; showTestResults is what enables
        // them.
        restartButton.alpha = 0f
        restartButton.isEnabled = false
        restartButton.isClickable = false
        restartButton.setOnClickListener(ResultsClickListener(this, 1))

        shareButton = rootView.findViewById(R.id.shareResultButton)
        shareButton.alpha = 0f
        shareButton.isEnabled = false
        shareButton.isClickable = false
        shareButton.setOnClickListener(ResultsClickListener(this, 2))

        appList = rootView.findViewById(R.id.recyclerView)
        connectionTypeText = rootView.findViewById(R.id.connectionTypeTextView)
        connectedToText = rootView.findViewById(R.id.connectedToTextView)
        // The connection texts stay hidden until showConnectionInfo sets their alpha to 1.
        connectedToText.alpha = 0f
        connectionTypeText.alpha = 0f

        addMoreButton = rootView.findViewById(R.id.btAddMore)
        addMoreButton.setOnClickListener(ResultsClickListener(this, 3))
        rocketLayout = rootView.findViewById(R.id.include_layout_rocket)
        rocketLayout.visibility = View.GONE

        pingCircle = rootView.findViewById(R.id.circlePing)
        downloadCircle = rootView.findViewById(R.id.circleDownload)
        uploadCircle = rootView.findViewById(R.id.circleUpload)
        pingCircle.setLabel(getString(R.string.ping))
        downloadCircle.setLabel(getString(R.string.download))
        uploadCircle.setLabel(getString(R.string.upload))
        pingLabel = rootView.findViewById(R.id.labelPing)
        downloadLabel = rootView.findViewById(R.id.labelDownload)
        uploadLabel = rootView.findViewById(R.id.labelUpload)
        introPingCircle = rootView.findViewById(R.id.introCirclePing)
        introDownloadCircle = rootView.findViewById(R.id.introCircleDownload)
        introUploadCircle = rootView.findViewById(R.id.introCircleUpload)

        cardLayout = rootView.findViewById(R.id.cardSpeedTest)
        closeCardButton = rootView.findViewById(R.id.rlButtonCloseCard)
        closeCardButton.isEnabled = false
        closeCardButton.setOnClickListener(ResultsClickListener(this, 4))

        resultHeader = rootView.findViewById(R.id.layoutResultHeader)
        headerLayout = rootView.findViewById(R.id.layoutHeader)
        appsDivider = rootView.findViewById(R.id.appsDivider)
        refreshLayout = rootView.findViewById(R.id.layoutRefreshTest)
        rootView.findViewById<View>(R.id.btnRefreshTest).setOnClickListener(
            ResultsClickListener(this, 5)
        )

        pingMeteor = rootView.findViewById(R.id.pingMeteor)
        downloadMeteor = rootView.findViewById(R.id.downloadMeteor)
        uploadMeteor = rootView.findViewById(R.id.uploadMeteor)
        testProgressBar = rootView.findViewById(R.id.pbSpeedTest)

        val layoutManager = LinearLayoutManager(context)
        // A horizontal, non-reversed list; setHasFixedSize lets the RecyclerView skip re-measuring
        // itself when the item contents change.
        layoutManager.orientation = RecyclerView.HORIZONTAL
        layoutManager.reverseLayout = false
        appList.layoutManager = layoutManager
        appList.setHasFixedSize(true)

        cardLayout.getViewTreeObserver().addOnGlobalLayoutListener(LayoutListener(this, 1))

        setupAppList()
        appList.itemAnimator = DefaultItemAnimator()

        // The host activity is kept as a callback target only if it implements the interface;
        // otherwise the field stays null.
        if (context is SpeedTestCallbacks) {
            speedTestCallbacks = context as SpeedTestCallbacks
        }

        if (context is MainActivityCallback) {
            navigationCallbacks = context as MainActivityCallback
        }

        poorColor = ThemeColors.INSTANCE.getColorPoor()

        // Step 0 runs on AsyncTask's background executor, not on the main thread.
        AsyncTask.execute(SpeedtestStepRunnable(this, 0))

        // The observer is registered with the view's lifecycle owner rather than the fragment's,
        // so it is tied to this view's lifetime.
        viewModel.observe(viewLifecycleOwner, stateObserver)
        return rootView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Rebuilds the adapter before any branch, so showPerformance starts false and is then set
        // by the branches below.
        setupAppList()
        // Code 2 starts a new run straight away. Otherwise, with more than one item and either
        // code 1 or the refresh bar already showing, the refresh bar is shown and ratings are
        // hidden; in every other case ratings are turned on. Example: code 1 with 3 items shows
        // the bar, while code 1 with exactly 1 item sets showPerformance to true.
        if (resultCode == 2) {
            startTestAnimation()
        } else if (appAdapter.getItemCount() != 1 && (resultCode == 1 || refreshLayout.getVisibility() == View.VISIBLE)) {
            refreshLayout.setVisibility(View.VISIBLE)
            val adapter = appAdapter
            adapter.showPerformance = (false)
            adapter.notifyDataSetChanged()
        } else {
            appAdapter.showPerformance = (true)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        isPaused.set(true)
        val currentTimeMillis = System.currentTimeMillis()

        // Written on every resume, so the key holds the most recent resume time, not the first
        // start.
        MonsterPreferences.getPreferences().edit().putLong("pref_first_start_time", currentTimeMillis).apply()
        MonsterPreferences.getPreferences().edit().putBoolean("pref_is_first_time_launch", false).apply()
        // Casts the host to MainActivity, so hosting this fragment in any other activity throws
        // here.
        monsterBadge = (activity as MainActivity).monsterView

        // Once a result exists, the tiles are rated against the latest stored test. getLatest runs
        // on the calling thread.
        if (testResult != null) {
            val adapter = appAdapter
            adapter.performance = SpeedTestDatabase.getInstance(context as Context).speedTestDao().getLatest()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: ArrayList<String>) {
        if (requestCode == 1) {
            for (i in perms.indices) {
                // Strips the framework prefix and lower-cases the rest, so
                // android.permission.ACCESS_FINE_LOCATION is tracked as access_fine_location; only
                // request code 1 is reported.
                val permission = (perms[i] as String).replace("android.permission.", "").lowercase(Locale.getDefault())
                Analytics.INSTANCE.trackEvent("speedtest_fragment", permission, "allow_permission")
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 1) {
            for (i in perms.indices) {
                // Same name mapping as onPermissionsGranted, but the event is tagged as a denial.
                val permission = (perms[i] as String).replace("android.permission.", "").lowercase(Locale.getDefault())
                Analytics.INSTANCE.trackEvent("speedtest_fragment", permission, "deny_permission")
            }
        }
    }

    /**
     * Builds a new adapter on every call and replaces the one on the list, so state set on the
     * previous adapter, such as performance, is dropped until it is set again.
     */
    fun setupAppList() {
        val currentContext = context
        val widthPixels = displayMetrics.widthPixels
        val adapter = AppsAdapter()
        adapter.showPerformance = false
        adapter.context = currentContext
        adapter.layoutResId = R.layout.fragment_speedtest_app_row
        adapter.containerWidth = widthPixels
        appAdapter = adapter
        appList.setAdapter(adapter)
        appAdapter.clickHandler = MonsterDialogHelper(this, 0)
        appAdapter.addHandler = MonsterDialogHelper(this, 1)
        // DataLoadTask fills the fresh adapter asynchronously, so the list can be empty right
        // after this returns.
        DataLoadTask(this).execute()
    }

    fun setActionBarTitle(s: String) {
        (activity as AppCompatActivity).supportActionBar?.setTitle(s)
    }

    fun startTestWhenReady() {
        // While the fragment is not active, step 4 is posted one second later on a new main-looper
        // Handler and nothing else happens on this call.
        if (!AppUtils.isFragmentActive(this)) {
            Handler().postDelayed(SpeedtestStepRunnable(this, 4), 1000)
            return
        }

        onStartClicked()
    }

    fun startPingTest() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }

        setActionBarTitle(getString(R.string.testing_ping))
        // Posted straight away rather than delayed; showTestResults and onDestroy remove it again.
        mainHandler.post(timeoutRunnable)
        pingCircle.alpha = 1f
        pingLabel.alpha = 1f
        pingMeteor.start()
        fadeView(pingMeteor, 1f, 300, 0)
        // Slides the meteor 30 dp over 900 ms while it fades in over 300 ms.
        pingMeteor.animate().translationX(AppUtils.dpToPx(context, 30).toFloat()).setDuration(900).setInterpolator(
            DecelerateInterpolator()
        ).start()
    }

    fun updateLatencyPerformance() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }

        try {
            var pingValue = testResult!!.latency
            // A negative latency is shown as zero: a stored -1 is drawn and rated as 0.
            if (pingValue < 0) {
                pingValue = 0L
            }

            pingCircle.showLatency(pingValue)
            pingCircle.setColorChangeAnimationTime(30)

            // The rating is turned into the colour used for the circle, meteor and progress bar;
            // the 30 ms durations make the colour change almost immediate.
            currentColor = ThemeColors.INSTANCE.getColorForPerformance(performanceRater.getRating(pingValue, Metric.LATENCY))
            pingCircle.updateColor(currentColor)
            pingLabel.setPerformance(performanceRater.getRating(pingValue, Metric.LATENCY))
            pingMeteor.setColorAnimationTime(30)
            pingMeteor.animateColor(currentColor)
            testProgressBar.setColorChangeAnimationDuration(30)
            testProgressBar.indeterminateDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP)
        } catch (e: Resources.NotFoundException) {
            Logger2.logErrorWithTag(e, "SpeedtestFragment")
        } catch (e2: NullPointerException) {
            Logger2.logErrorWithTag(e2, "SpeedtestFragment")
        } catch (e3: IllegalArgumentException) {
            Logger2.logErrorWithTag(e3, "SpeedtestFragment")
        }

    }

    /**
     * Posted when the download phase starts (the first commit posts a merged runnable whose body is
     * missing): moves the ping circle and label aside, mirroring moveDownloadAndPingLabels, so the
     * download circle has the centre; for width 1000 and a 200 px circle, x becomes 700.
     */
    fun movePingLabels() {
        // Targets x = four fifths of the width minus half the view's own width, for the circle and
        // the label alike.
        pingCircle.animate().x(screenWidth * 4 / 5.0f - pingCircle.getWidth() / 2.0f)
            .setDuration(500).start()
        pingLabel.animate().x(screenWidth * 4 / 5.0f - pingLabel.getWidth() / 2.0f)
            .setDuration(500).start()
    }

    fun moveDownloadAndPingLabels() {
        // Moves the download circle and label, despite the name, to x = one fifth of the width
        // minus half their width; for width 1000 and a 200 px circle, x becomes 100.
        downloadCircle.animate().x(screenWidth / 5.0f - downloadCircle.getWidth() / 2.0f)
            .setDuration(500).start()
        downloadLabel.animate().x(screenWidth / 5.0f - downloadLabel.getWidth() / 2.0f)
            .setDuration(500).start()
    }

    fun updateDownloadPerformance() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }

        try {
            var downloadValue = testResult!!.downloadSpeed
            // Clamps negative speeds to zero before scaling against downloadMaxValue and rating.
            if (downloadValue < 0) {
                downloadValue = 0L
            }

            // Uses the application context, so this line does not depend on the fragment still
            // being attached.
            AppUtils.setSpeedValue(Application.instance.getApplicationContext(), downloadCircle, downloadMaxValue.toFloat(), downloadValue)
            val evalRaw = performanceRater.getRating(downloadValue, Metric.DOWNLOAD)
            currentColor = ThemeColors.INSTANCE.getColorForPerformance(evalRaw)
            downloadCircle.animateColor(currentColor, 100)
            downloadLabel.setPerformance(performanceRater.getRating(downloadValue, Metric.DOWNLOAD))
            downloadMeteor.animateColor(currentColor)
            testProgressBar.setColorChangeAnimationDuration(900)
            testProgressBar.animateColor(currentColor)
        } catch (e: Exception) {
            Logger2.logErrorWithTag(e, "SpeedtestFragment")
        }

    }

    fun updateUploadPerformance() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }

        try {
            var uploadValue = testResult!!.uploadSpeed
            // Same clamp as download: a negative upload speed is shown and rated as zero.
            if (uploadValue < 0) {
                uploadValue = 0L
            }

            AppUtils.setSpeedValue(
                Application.instance.getApplicationContext(),
                uploadCircle,
                uploadMaxValue.toFloat(),
                uploadValue
            )
            currentColor = ThemeColors.INSTANCE.getColorForPerformance(performanceRater.getRating(uploadValue, Metric.UPLOAD))
            uploadCircle.animateColor(currentColor, 100)
            uploadLabel.setPerformance(performanceRater.getRating(uploadValue, Metric.UPLOAD))
            uploadMeteor.animateColor(currentColor)
            // The progress bar takes 900 ms to change colour after download and upload, against 30
            // ms after ping.
            testProgressBar.setColorChangeAnimationDuration(900)
            testProgressBar.animateColor(currentColor)
        } catch (e: Resources.NotFoundException) {
            Logger2.logErrorWithTag(e, "SpeedtestFragment")
        } catch (e2: NullPointerException) {
            Logger2.logErrorWithTag(e2, "SpeedtestFragment")
        } catch (e3: IllegalArgumentException) {
            Logger2.logErrorWithTag(e3, "SpeedtestFragment")
        }

    }

    fun startTestAnimation() {
        // Counts tests stored in the last hour, querying the database on the calling thread.
        val since = System.currentTimeMillis() - TimeRange.HOUR.getLengthMillis()
        val numResults = SpeedTestDatabase.getInstance(context as Context).speedTestDao().getSpeedTestsSince(since).size
        if (!dataUsageDialogShown) {
            val preferenceFlag = MonsterPreferences.getPreferenceFlag("pref_monster_dialog_data_usage")
            // The dialog needs five or more tests in the last hour and an unset preference flag.
            // Example: five tests on a connected mobile network shows the dialog and returns
            // without starting the run; four tests go straight on.
            if (!preferenceFlag && numResults >= 5) {
                val conn = connectivityManager()
                if (conn != null) {
                    // The dialog only appears while a mobile connection is up.
                    val info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    if (info != null && info.isConnected) {
                        dataUsageDialogShown = true
                        setDataUsageDialog()
                        return
                    }
                }
            }
        }

        val badge = monsterBadge
        if (badge != null) {
            // The badge step runs 300 ms later, and only when a badge exists.
            mainHandler.postDelayed(SpeedtestStepRunnable(this, 2), 300)
        }

        // Tabs, drawer and add-more are locked until showTestResults unlocks them, and the screen
        // is kept on for the same span.
        setNavigationEnabled(false)

        (activity?.window)?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        restartButton.isEnabled = false
        restartButton.isClickable = false
        shareButton.isEnabled = false
        shareButton.isClickable = false

        if (firstRun) {
            // Cleared here, so every later call takes the slide-off branch.
            firstRun = false
            val startButton = startButton
            startButton.visibility = View.GONE
            fadeView(connectionTypeText, 0f, 360, 20)
            fadeView(connectedToText, 0f, 360, 20)
            introPingCircle.alpha = 0f
            introDownloadCircle.alpha = 0f
            introUploadCircle.alpha = 0f
            cardLayout.visibility = View.VISIBLE
            // Slides the card to its laid-out position over 800 ms; this matches the 800 ms delay
            // of step 3 below.
            cardLayout.animate().translationY(0f).setDuration(800).setListener(EmptyAnimatorListener()).start()
        } else {
            val screenWidth = screenWidth
            // Moves the previous results off to the right with staggered timings, while the
            // headers and rocket view fade out.
            animationHelper.animateToWithListener(pingCircle, (screenWidth.toFloat()), pingCircle.y, 20, 100, null, accelerateInterpolator)
            animationHelper.animateToWithListener(uploadCircle, uploadCircle.x + (screenWidth.toFloat()), uploadCircle.y, 120, 200, null, accelerateInterpolator)
            animationHelper.animateToWithListener(downloadCircle, (screenWidth - 10).toFloat(), downloadCircle.y, 220, 300, null, decelerateInterpolator)
            animationHelper.animateToWithListener(appList, appList.x + (screenWidth.toFloat()), appList.y, 20, 500, null, accelerateInterpolator)
            animationHelper.animateToWithListener(refreshLayout, refreshLayout.x + (screenWidth.toFloat()), refreshLayout.y, 20, 500, null, accelerateInterpolator)
            animationHelper.animateToWithListener(restartButton, screenWidth - restartButton.width / 2.0f, restartButton.y, 20, 360, null, decelerateInterpolator)
            animationHelper.animateToWithListener(shareButton, screenWidth - shareButton.width / 2.0f, shareButton.y, 20, 360, null, decelerateInterpolator)
            fadeView(headerLayout, 0f, 360, 20)
            fadeView(appsDivider, 0f, 360, 20)
            fadeView(resultHeader, 0f, 360, 20)
            // The list fades only to 0.2, not to 0, so it stays faintly visible while it slides
            // away.
            fadeView(appList, 0.2f, 500, 20)
            fadeView(rocketLayout, 0f, 500, 20)
        }
        // Step 3 is posted in both branches, 800 ms after the animations are set up.
        mainHandler.postDelayed(SpeedtestStepRunnable(this, 3), 800)
    }

    fun setDataUsageDialog() {
        // Inflated through the application context with no parent, so the checkbox layout gets no
        // parent layout parameters.
        val dialogView = (Application.instance.getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.monster_extension_dont_show_again_checkbox, null)
        val cbDontShowAgain = dialogView.findViewById<CheckBox>(R.id.cbDontShowAgain)
        // The dialog is created once with the current badge and then reused by later calls.
        if (monsterDialog == null) {
            monsterDialog = MonsterDialog(monsterBadge)
        }
        monsterDialog!!.setPositiveButton(resources.getString(R.string.got_it), {
            // Like the data-usage button, Got it records the dialog as seen only when the box is
            // ticked.
            if (cbDontShowAgain.isChecked) MonsterPreferences.setPreferenceTrue("pref_monster_dialog_data_usage")
        })
        // The secondary button gets the same checkbox, so the don't-show-again choice can also be
        // applied from that button.
        monsterDialog!!.setNegativeButton(getString(R.string.data_usage_button_secondary), AgreeClickListener(0, this, cbDontShowAgain))
        monsterDialog!!.showContent(dialogView, getString(R.string.data_usage_title), getString(R.string.data_usage_explanation))
    }

    /**
     * Throws if the fragment is not attached, because context is dereferenced with !!.
     */
    fun connectivityManager() = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    fun needsLocationPermission(): Boolean {
        MonsterPreferences.getInstance()
        val shouldRequest = requireContext().applicationContext
            .getSharedPreferences("preferences", Context.MODE_PRIVATE)
            .getBoolean("pref_should_request_location_permission", false)
        return !locationPermissionChecker.hasLocationPermission() && (!shouldRequest || !permissionRequested.get())
    }

    fun onStartClicked() {
        // While the start button shows, the click only sets up badge actions and returns: a
        // location prompt first, otherwise the run-speedtest tip if it has not been dismissed.
        if (startButton.visibility == View.VISIBLE) {
            if (needsLocationPermission()) {
                if (AppUtils.isFragmentActive(this)) {
                    // Uses !! on the badge, so this path needs onResume to have set monsterBadge.
                    val badge = monsterBadge!!
                    MonsterPreferences.setMonsterEnabled(true)
                    badge.show()
                    monsterBadge!!.setAction(LocationPermissionAction(this, false))
                }
            } else if (!MonsterPreferences.getPreferenceFlag("pref_monster_dialog_run_speedtest")) {
                if (MonsterPreferences.isMonsterAndTipsEnabled()) {
                    if (AppUtils.isFragmentActive(this)) {
                        monsterBadge?.setAction(MonsterDialogHelper(this, 3))
                    }
                } else {
                    monsterBadge?.onMonsterDisabled()
                }
            }
            return
        }

        // The isInitialized check keeps this from throwing before onCreateView has run; the list
        // counts as ready only at full alpha.
        if (!::appList.isInitialized || appList.alpha != 1f) {
            if (monsterDialog == null) {
                monsterDialog = MonsterDialog(monsterBadge)
            }
            monsterDialog!!.setPositiveButton(getString(R.string.got_it), null)
            return
        }

        // When the list is fully visible, the apps tip is offered unless it has been dismissed, or
        // the badge is told tips are off.
        if (!MonsterPreferences.getPreferenceFlag("pref_monster_dialog_apps")) {
            if (MonsterPreferences.isMonsterAndTipsEnabled()) {
                if (AppUtils.isFragmentActive(this)) {
                    monsterBadge!!.setAction(MonsterDialogHelper(this, 4))
                }
            } else {
                monsterBadge?.onMonsterDisabled()
            }
        }
    }

    fun resetUi() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }

        setActionBarTitle(getString(R.string.app_name))
        resetCircle(pingCircle, pingLabel)
        resetCircle(downloadCircle, downloadLabel)
        resetCircle(uploadCircle, uploadLabel)
        resetMeteor(pingMeteor)
        // The ping meteor waits at the right edge a third of the way down, the download meteor 300
        // px above the top and the upload meteor against the bottom edge.
        pingMeteor.x = screenWidth.toFloat()
        pingMeteor.y = (screenHeight / 3).toFloat()
        resetMeteor(downloadMeteor)
        downloadMeteor.y = -300.0f
        resetMeteor(uploadMeteor)
        uploadMeteor.y = (screenHeight - uploadMeteor.height).toFloat()
        poorColor = ThemeColors.INSTANCE.getColorPoor()
        currentColor = ThemeColors.INSTANCE.getColorPoor()
        // This value is not used below.
        val awesome = PerformanceRating.AWESOME
        testProgressBar.progress = 0
        // Reset to 0 progress and painted in the poor colour so the next run starts from the
        // lowest rating.
        testProgressBar.alpha = 0.0f
        // Alpha 0 keeps the bar hidden until it is faded in.
        testProgressBar.visibility = View.VISIBLE
        testProgressBar.setColor(poorColor)
        testProgressBar.indeterminateDrawable.setColorFilter(poorColor, PorterDuff.Mode.SRC_ATOP)
        resultHeader.alpha = 0.0f
        // Offsets the buttons by the margin: leftward in LTR, for example -16 for a 16 px margin,
        // and rightward in RTL.
        val f = if (isRtl) rightButtonMargin else -rightButtonMargin
        restartButton.setTranslationX(f)
        loadingButtonProgress.setTranslationX(f)
        // Visible but disabled, so the buttons show without taking clicks until showTestResults
        // enables them.
        restartButton.alpha = 1.0f
        restartButton.isEnabled = false
        restartButton.isClickable = false
        shareButton.setTranslationX(f)
        shareButton.alpha = 1.0f
        shareButton.isEnabled = false
        shareButton.isClickable = false
        headerLayout.alpha = 0.0f
        // The header, list and divider wait off screen to the right at alpha 0; showTestResults
        // slides them back to 0.
        headerLayout.x = screenWidth.toFloat()
        appList.alpha = 0.0f
        appList.x = screenWidth.toFloat()
        appsDivider.alpha = 0.0f
        appsDivider.x = screenWidth.toFloat()
        refreshLayout.visibility = View.GONE
        refreshLayout.translationX = 0f
    }

    fun resetMeteor(meteorIn: Meteor) {
        // Stopping and then starting restarts the meteor animation from its reset value and
        // colour.
        meteorIn.alpha = 0.0f
        meteorIn.setColor(poorColor)
        meteorIn.setGradientColor(poorColor)
        meteorIn.setValue(1)
        meteorIn.stop()
        meteorIn.start()
    }

    fun resetCircle(circle: Circle, label: CircularTextView) {
        circle.setValue(0.0f)
        circle.alpha = 0.0f
        // Centres the circle with integer division, then sits it above its label by 1.5 default
        // margins. Example: height 1920, circle 200, label 50 and margin 16 give y = 1920 - 200 -
        // 50 - 24 = 1646.
        circle.x = (screenWidth / 2 - circle.width / 2).toFloat()
        circle.y = (screenHeight - circle.height - label.height).toFloat() - defaultMargin * 1.5f
        circle.setColor(poorColor)
        // Cleared so a screen reader does not announce the previous run's value.
        circle.contentDescription = ""
        label.alpha = 0.0f
        label.x = (screenWidth / 2 - label.width / 2).toFloat()
        label.setPerformance(PerformanceRating.POOR)
    }

    fun showTestResults() {
        if (AppUtils.isFragmentActive(this)) {
            setActionBarTitle(getString(R.string.speed_test_results))
            // The rows now rate this result, which is the one saved; a row opens its app's page
            // while no newer test is saved (ResultClickListener).
            resultTimestamp = testResult?.time ?: -1L
            appAdapter.performance = testResult
            appAdapter.showPerformance = true
            appAdapter.notifyDataSetChanged()
            // Fades only the upload meteor; the other meteors are just stopped below.
            fadeOutView(uploadMeteor)
            testProgressBar.alpha = 0f
            restartButton.isEnabled = true
            restartButton.isClickable = true
            shareButton.isEnabled = true
            shareButton.isClickable = true
            // Cancels the pending timeout so it cannot fire after the results are on screen.
            mainHandler.removeCallbacks(timeoutRunnable)
            val animator: Animator? = runningAnimator
            if (animator != null && animator.isRunning) {
                runningAnimator!!.end()
            }

            pingMeteor.stop()
            downloadMeteor.stop()
            uploadMeteor.stop()
            testProgressBar.visibility = View.GONE
            // Drops the circles 200 ms apart in the order ping, upload, download.
            animateCircleDrop(pingCircle, 0)
            animateCircleDrop(uploadCircle, 200)
            animateCircleDrop(downloadCircle, 400)
            resultHeader.animate().alpha(1.0f).setDuration(600).setStartDelay(300).start()
            headerLayout.animate().alpha(1.0f).translationX(0.0f).setDuration(600).setStartDelay(300)
                .start()
            // Snaps the divider to x 0 before fading it in, unlike the header and list, which
            // slide in.
            appsDivider.x = 0.0f
            appsDivider.animate().alpha(1.0f).setDuration(600).setStartDelay(300).start()
            // The list starts 700 ms in, after the header and divider that start at 300 ms, and
            // slides back from the off-screen x set by resetUi.
            appList.animate().alpha(1.0f).setInterpolator(DecelerateInterpolator()).translationX(0.0f)
                .setDuration(750).setStartDelay(700).start()
            fadeView(pingLabel, 0.0f, 50, 0)
            fadeView(downloadLabel, 0.0f, 50, 0)
            fadeView(uploadLabel, 0.0f, 50, 0)
            setNavigationEnabled(true)

            // A visible badge is shown again when the monster is enabled; otherwise it is snapped
            // to the screen edge.
            monsterBadge?.let { badge ->
                if (MonsterPreferences.isMonsterEnabled()) {
                    badge.show()
                } else {
                    badge.snapToEdge()
                }
            }

            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // A finished test asks for a rating (MainRunnable mode 0) once the results have shown,
            // until the app is rated and at most once a week.
            val host = activity
            if (host is MainActivity && !MonsterPreferences.getPreferenceFlag("pref_monster_dialog_rated")
                && System.currentTimeMillis() - MonsterPreferences.getPreferences().getLong("pref_monster_dialog_rate_asked_time", 0) > TimeRange.WEEK.lengthMillis) {
                host.handler.postDelayed(MainRunnable(host, 0), 2000)
            }

            if (AppEntry.isRocket(testResult)) {
                Analytics.INSTANCE.trackEvent("receive_generalresult_rocketspeed")
                // The rocket branch assumes a non-null result and overrides the per-metric colours
                // and ratings with the rocket ones.
                val result = testResult!!
                currentColor = ThemeColors.INSTANCE.getColorRocketText()
                downloadCircle.animateColor(currentColor, 100)
                val rocket = PerformanceRating.ROCKET
                downloadLabel.setPerformance(rocket)
                uploadCircle.animateColor(currentColor, 100)
                uploadLabel.setPerformance(rocket)
                pingCircle.animateColor(currentColor, 100)
                pingLabel.setPerformance(rocket)
                rocketLayout.visibility = View.VISIBLE
                rocketLayout.alpha = 1.0f
                // These lookups search inside rocketLayout, so they find its own circles rather
                // than the main ones with the same ids.
                val rocketDownload = rocketLayout.findViewById<Circle>(R.id.circleDownload)
                rocketDownload.updateColor(currentColor)
                rocketDownload.setMaxValue(1.0f)
                rocketDownload.setLabel(resources.getString(R.string.download))
                rocketDownload.setTextColor(currentColor)
                AppUtils.setSpeedValue(Application.instance.getApplicationContext(), rocketDownload, 1.0f, testResult!!.downloadSpeed)
                val rocketUpload = rocketLayout.findViewById<Circle>(R.id.circleUpload)
                rocketUpload.updateColor(currentColor)
                rocketUpload.setMaxValue(1.0f)
                rocketUpload.setMaxValue(result.uploadSpeed.toFloat())
                rocketUpload.setLabel(resources.getString(R.string.upload))
                rocketUpload.setTextColor(currentColor)
                AppUtils.setSpeedValue(Application.instance.getApplicationContext(), rocketUpload, 1.0f, testResult!!.uploadSpeed)
                val rocketPing = rocketLayout.findViewById<Circle>(R.id.circlePing)
                rocketPing.updateColor(currentColor)
                rocketPing.setMaxValue(1.0f)
                rocketPing.setLabel(resources.getString(R.string.ping))
                rocketPing.setTextColor(currentColor)
                rocketPing.showLatency(result.latency)
            }
        }
    }

    fun animateCircleDrop(circle: Circle, startDelay: Int) {
        val resultsAnimationHelper = TranslationAnimator(context, 16)
        val topY = resultHeader.y + resultHeader.getHeight()
        val guidelineY = centerGuideline.y
        // Places the circle's centre midway between the bottom of the result header and the
        // guideline. Example: header bottom 200 and guideline 1000 give a centre of 600, so a 200
        // px circle gets y = 500.
        val f = (guidelineY - (guidelineY - topY) / 2.0f) - (circle.getHeight() / 2).toFloat()
        resultsAnimationHelper.animateTo(circle, circle.x, f, startDelay, 600)
    }

    fun setNavigationEnabled(isEnabled: Boolean) {
        val hostActivity = activity
        if (hostActivity is MainActivity) {
            val tabGroup: ViewGroup? = hostActivity.tabLayout
            if (tabGroup != null) {
                // Takes the first child of the tab layout as the tab strip; when there are no tabs
                // the loop does nothing.
                val tabStrip = tabGroup.getChildAt(0) as LinearLayout?
                if (tabStrip != null) {
                    tabStrip.isEnabled = isEnabled
                    for (i in 0 until tabStrip.childCount) {
                        val childAt = tabStrip.getChildAt(i)
                        if (childAt != null) {
                            childAt.isClickable = isEnabled
                            if (isEnabled) {
                                // The text colours are applied inside the loop, once per tab; they
                                // are the same for every tab.
                                hostActivity.tabLayout!!.setTabTextColors(
                                    ContextCompat.getColor(hostActivity, R.color.cool_grey),
                                    ContextCompat.getColor(hostActivity, R.color.white)
                                )
                            } else {
                                hostActivity.tabLayout!!.setTabTextColors(
                                    ContextCompat.getColor(hostActivity, R.color.disabled_component_during_speedtest),
                                    ContextCompat.getColor(hostActivity, R.color.white)
                                )
                            }
                        }
                    }
                }
            }
        }
        val mainActivity = activity
        if (mainActivity is MainActivity) {
            if (mainActivity.drawerLayout != null) {
                val menuWhite = mainActivity.isMenuWhite
                // True only when the stored menu state differs from isEnabled. Example: a white
                // menu with isEnabled false switches to the light-blue icon and records false.
                if ((!menuWhite || !isEnabled) && (menuWhite || isEnabled)) {
                    mainActivity.isMenuWhite = isEnabled
                    mainActivity.drawerToggle!!.setHomeAsUpIndicator(
                        if (isEnabled) R.drawable.ic_menu_white_36dp else R.drawable.ic_menu_light_blue_36dp
                    )
                }
            }
            // Drawer swiping is only toggled when the swipe-menu preference is on; otherwise it is
            // left as it is.
            if (MonsterPreferences.getPreferences().getBoolean("pref_swipe_menu", false)) {
                mainActivity.setDrawerSwipeEnabled(isEnabled)
            }
        }
        addMoreButton.isEnabled = isEnabled
        addMoreButton.isClickable = isEnabled
    }

    companion object {
        @JvmStatic
        fun showConnectionInfo(fragment: SpeedTestFragment, context: Context, isResults: Boolean, tagInfo: TagInfo) {
            val connectionInfo = ConnectionLabels.describe(context, tagInfo)
            fragment.connectedToText.alpha = 1.0f
            fragment.connectionTypeText.alpha = 1.0f
            fragment.connectionTypeText.text = connectionInfo
            if (isResults) {
                fragment.connectedToText.setText(R.string.results_text)
                return
            }
            fragment.connectedToText.setText(R.string.connected_to_text)
        }

        @JvmStatic
        fun fadeOutView(view: View) {
            // A quick 100 ms fade to alpha 0 with no delay.
            fadeView(view, 0F, 100, 0)
        }

        @JvmStatic
        fun fadeView(view: View, alpha: Float, time: Int, delay: Int) {
            view.animate().alpha(alpha).setDuration(time.toLong()).setStartDelay(delay.toLong()).start()
        }
    }

    fun animateCircleToCenter(circle: Circle, delay: Int) {
        val resultsAnimationHelper = TranslationAnimator(context, 16)
        // A decelerate-cubic curve, so each intro circle slows as it reaches the centre.
        resultsAnimationHelper.interpolator =
            AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic)
        resultsAnimationHelper.animateTo(circle, (screenWidth / 2 - circle.width / 2).toFloat(), (screenHeight / 2 - circle.height / 2).toFloat(), 500, delay)
    }

    fun resetCirclesForIntro() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }

        // Uses the system display width, not screenWidth, as the off-screen distance for the intro
        // circles.
        val width = Resources.getSystem().displayMetrics.widthPixels
        val posRight = width.toFloat()
        val negWidth = (-width).toFloat()

        // Ping enters from the top right, download from the bottom right and upload from the
        // bottom left, each one display width away.
        introPingCircle.alpha = 1.0f
        introPingCircle.translationX = posRight
        introPingCircle.translationY = negWidth
        introDownloadCircle.alpha = 1.0f
        introDownloadCircle.translationX = posRight
        introDownloadCircle.translationY = posRight
        introUploadCircle.alpha = 1.0f
        introUploadCircle.translationX = negWidth
        introUploadCircle.translationY = posRight
        // Centres the start button on the screen so the intro circles converge on it.
        startButton.x = (screenWidth / 2 - startButton.width / 2).toFloat()
        startButton.y = (screenHeight / 2 - startButton.height / 2).toFloat()

        // Upload arrives later than the other two, 1200 against 1000.
        animateCircleToCenter(introPingCircle, 1000)
        animateCircleToCenter(introDownloadCircle, 1000)
        animateCircleToCenter(introUploadCircle, 1200)
    }

}
