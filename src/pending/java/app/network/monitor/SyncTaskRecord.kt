/*
 * One class serves several unrelated roles, chosen by its integer kind, and each role uses the two
 * untyped fields first and second in its own way. Constructors set kind and fill the fields. Each
 * method casts the fields to its role's types, so a method meant for another kind fails on the
 * cast. The roles include a width animator, a location-update registration that writes parcels to
 * a service, a ConnectivityChecker factory, a ServiceState mapper backed by a cached
 * FiveGExtractor, a window-insets handler that pads a view and updates a BottomSheetBehavior, and
 * kind 4's custom toString.
 */
package app.network.monitor

// The remainder of SyncTaskRecord: kind 7, the SDK config's parser (parseConfig), kind 11, the
// SDK's bootstrap (its constructor and run), kind 0 (its constructor and trimEntries), kind 1 (its
// constructor), kind 3 (its constructor and getMapSnapshot) and kind 12 (datatransport's backend
// registry: its constructor and getBackend) are built in
// src/main/java/app/network/monitor/SyncTaskRecord.kt.

import android.animation.ValueAnimator
import android.os.Handler
import android.telephony.ServiceState
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator

import ad.FiveGExtractor

import com.google.android.gms.location.LocationRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior


import dispatch.HandlerTask

import features.ClientFeature

import fiveg.BandReader
import fiveg.CellReader
import fiveg.StateReader

import insets.InsetsListener
import insets.WindowInsetsState

import io.sentry.internal.debugmeta.c_2

import java.util.Collections
import java.util.concurrent.ThreadFactory

import layout.RelativePadding

import lf.AnimationEndListener

import location.CallbackTransport
import location.LocationClientImpl
import location.LocationReceiverUpdate
import location.LocationRequestInternal
import location.LocationRequestUpdate
import location.ParcelUtil
import location.ResultCallback
import location.StatusCallback

import app.sdk2.DeviceSdk


import meteor.test.and.grade.internet.connection.speed.activities.AnimateAdjustmentActionLayout


import net.syrovel.ConnectivityChecker
import net.syrovel.ServiceStateDetail

import queue.QueuedRequest

import remote.ClientCall
import remote.ListenerKey

import reporting.CrashReporter


import solver.GoalRow
import solver.Variable

import tasks.CompletionSource

import app.configjson.UdpConfigItemMapper

import app.config2.ConfigModel

import ub.Command

import viewutil.ViewHelper

import app.ui.animation.AnimationEndAdapter
import app.ui.animation.ResizeUpdateListener

// The kind selects which of the roles below this instance serves.
class SyncTaskRecord(@JvmField val kind: Int) : Command, AnimationEndListener, ClientCall, InsetsListener {
    /**
     * Primary slot. Its type depends on which constructor ran, and each method casts it to the
     * type its own kind expects.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary slot. Several kinds fill it lazily (backend map, map snapshot, animator), so null
     * here can mean "not built yet".
     */
    @JvmField
    var second: Any? = null

    /**
     * Accepts any kind with any two values, stored without checks.
     */
    constructor(kind: Int, first: Any?, second: Any?) : this(kind) {
        this.first = first
        this.second = second
    }

    /**
     * Kind 6. createConnectivityChecker passes both slots on unchanged.
     */
    constructor(networkDetector: JobResultMapper, threadFactory: ThreadFactory) : this(6) {
        this.first = networkDetector
        this.second = threadFactory
    }

    /**
     * Kind 2. The extractor is built once here, so mapServiceState reuses the same instance on
     * every call.
     */
    constructor(configRepository: c_2, fiveGExtractorFactory: FiveGExtractorFactory) : this(2) {
        this.first = configRepository
        // The factory's four members are cast to nullable types, so a null member reaches
        // FiveGExtractor as null instead of failing the cast.
        this.second = FiveGExtractor(
            fiveGExtractorFactory.stateReader as StateReader?,
            fiveGExtractorFactory.deviceSdk as DeviceSdk?,
            fiveGExtractorFactory.cellReader as CellReader?,
            fiveGExtractorFactory.bandReader as BandReader?
        )
    }

    /**
     * Kind 9 here and kind 8 below both keep a CrashReporter in second, next to a mapper in first.
     */
    constructor(udpConfigItemMapper: UdpConfigItemMapper, crashReporter: CrashReporter) : this(9) {
        this.first = udpConfigItemMapper
        this.second = crashReporter
    }

    /**
     * Kind 4. Only second is set, so toString, which reads first, prints "[ ] null" for an
     * instance built this way.
     */
    constructor(goalRow: GoalRow?) : this(4) {
        this.second = goalRow
    }

    constructor(testConfigMapper: TestConfigMapper, crashReporter: CrashReporter) : this(8) {
        this.first = testConfigMapper
        this.second = crashReporter
    }

    /**
     * Kind 13. onAnimationEnd relies on second being the layout and first being the view to hide.
     */
    constructor(animateAdjustmentActionLayout: AnimateAdjustmentActionLayout?, view: View?) : this(13) {
        this.second = animateAdjustmentActionLayout
        this.first = view
    }

    /**
     * Animates the view's width from its current value to targetWidth and keeps the animator in
     * second. A null view returns without creating an animator.
     */
    fun animateSize(view: View?, targetWidth: Float, duration: Int, listener: AnimationEndListener?) {
        // first supplies the interpolator, so it must be an Interpolator or null. second is
        // overwritten with the new animator, replacing whatever it held.
        view ?: return
        // The centre comes from the size and position before the animation starts. Integer
        // division rounds down: width 201 at x 40 gives 140.
        val centerX = (view.getWidth() / 2).toFloat() + view.x
        // Both centre values are handed to ResizeUpdateListener as fixed numbers, so they stay at
        // the starting centre while the width changes.
        val centerY = (view.getHeight() / 2).toFloat() + view.y
        // targetWidth is truncated by toInt, so 120.9 animates to 120.
        this.second = ValueAnimator.ofInt(*intArrayOf(view.getWidth(), targetWidth.toInt()))
        // A zero or negative duration falls back to 500 ms.
        if (duration > 0) {
            (this.second as ValueAnimator).setDuration(duration.toLong())
        } else {
            (this.second as ValueAnimator).setDuration(500L)
        }
        (this.second as ValueAnimator).setInterpolator(this.first as Interpolator?)
        (this.second as ValueAnimator).addUpdateListener(ResizeUpdateListener(view, centerX, centerY))
        // An end adapter is attached only when a listener is given.
        listener?.let {
            (this.second as ValueAnimator).addListener(
                AnimationEndAdapter(
                    it,
                    0
                )
            )
        }
        (this.second as ValueAnimator).start()
    }

    /**
     * Registers location updates for the listener. It uses the callback-based call when the client
     * advertises the feature, and the request-update call otherwise.
     */
    override fun accept(o: Any?, o1: Any?) {
        // o is the LocationClientImpl and o1 the CompletionSource handed to the status or result
        // callback. first must hold the listener holder and second the LocationRequest.
        val completionSource = o1 as CompletionSource
        val client = o as LocationClientImpl
        val listenerHolder = this.first as androidx.activity.p_2
        val request = this.second as LocationRequest
        // The value from listenerHolder.b() carries, in its b field, the ListenerKey that
        // transports are mapped under in client.listeners.
        val registration = listenerHolder.b()
        val listenerKey = registration.b as ListenerKey
        // The callback path needs "location_updates_with_callback" at version 1 or higher. A null
        // feature list, or a missing feature, falls back to the other path.
        var supportsCallback = false
        val availableFeatures = client.availableFeatures()
        if (availableFeatures != null) {
            var feature: ClientFeature? = null
            // Only the first feature with that exact name is checked, and a later duplicate with a
            // higher version is ignored.
            for (candidate in availableFeatures) {
                if ("location_updates_with_callback" == candidate.name) {
                    feature = candidate
                    break
                }
            }
            // A matching feature at version 0 still selects the request-update path.
            if (feature != null && feature.version() >= 1L) {
                supportsCallback = true
            }
        }
        // Holding the listeners lock makes the lookup and the insert or reuse of the transport for
        // a key atomic with other registrations.
        synchronized(client.listeners) {
            // getOrDefault with null gives null for an unmapped key, so a first registration
            // always creates a new transport.
            var existing = client.listeners.getOrDefault(listenerKey, null) as CallbackTransport?
            val transport: CallbackTransport
            // Without the callback feature, an existing transport is reused and repointed at the
            // new registration, so a key keeps one transport.
            if (existing != null && !supportsCallback) {
                // The holder's own lock guards the swap of its registration, separately from the
                // listeners lock held outside.
                val holder = existing.holder
                synchronized(holder) {
                    val current = holder.s as androidx.emoji2.text.g_2
                    // Identity check: re-registering the same registration leaves the holder
                    // untouched.
                    if (current !== registration) {
                        current.a = null
                        current.b = null
                        holder.s = registration
                    }
                }
                transport = existing
                existing = null
            } else {
                // With the callback feature, a new transport always replaces the mapped one, and
                // the old one is still handed to the update below.
                transport = CallbackTransport(listenerHolder)
                client.listeners.put(listenerKey, transport)
            }
            if (supportsCallback) {
                // The service calls in both branches run while client.listeners is still locked,
                // so a concurrent call to accept waits until this one has been sent.
                val service = client.service()
                // The tag is the listener type plus its identity hash, for example "T@12345", so
                // an overridden hashCode cannot change it.
                val identityHashCode = System.identityHashCode(listenerKey.listener)
                val tag = listenerKey.type + "@" + identityHashCode
                // The update carries the previous transport, which is null on a first
                // registration, alongside the new one.
                val update = LocationReceiverUpdate(2, existing, transport, null, tag)
                val callback = StatusCallback(null, completionSource)
                val parcel = service.d()
                ParcelUtil.writeParcelable(parcel, update)
                ParcelUtil.writeParcelable(parcel, request)
                parcel.writeStrongBinder(callback)
                // Parcel contents are read back in write order, so the update, the request and the
                // binder must stay in this sequence.
                service.I(88, parcel)
            } else {
                val service = client.service()
                // This path wraps the request with Long.MAX_VALUE and four false flags, and
                // ResultCallback pairs completionSource with the transport chosen above.
                val internalRequest = LocationRequestInternal(request, null, false, false, false, false, Long.MAX_VALUE)
                val resultCallback = ResultCallback(completionSource, transport)
                val identityHashCode = System.identityHashCode(listenerKey.listener)
                val tag = listenerKey.type + "@" + identityHashCode
                val update = LocationRequestUpdate(1, internalRequest, null, transport, null, resultCallback, tag)
                val parcel = service.d()
                ParcelUtil.writeParcelable(parcel, update)
                // This call carries only the update, because the request is wrapped inside
                // LocationRequestInternal.
                service.I(59, parcel)
            }
        }
    }

    /**
     * Works for any kind. After clear, postToHandler posts nothing, because it skips a null first.
     */
    fun clear() {
        this.first = null
        this.second = null
    }

    /**
     * Kind 13: shows the layout's target view and then hides first.
     */
    override fun onAnimationEnd() {
        (this.second as AnimateAdjustmentActionLayout).targetView.setVisibility(View.VISIBLE)
        (this.first as View).setVisibility(View.GONE)
    }

    /**
     * If first is null, nothing is posted.
     */
    fun postToHandler(request: QueuedRequest) {
        // Acquires the request's monitor before handing it to the handler thread.
        synchronized(request) {
        }
        (this.first as Handler?)?.post(
            HandlerTask(
                this,
                request,
                1
            )
        )
    }

    fun createConnectivityChecker(): ConnectivityChecker {
        // Both casts are nullable, so a kind-6 instance after clear still builds a checker, with
        // null arguments.
        return ConnectivityChecker(this.first as JobResultMapper?, this.second as ThreadFactory?)
    }

    /**
     * The extractor is updated with the configured cell settings before its NR fields are read;
     * otherwise they would still hold the previous state's values.
     */
    fun mapServiceState(serviceState: ServiceState): ServiceStateDetail {
        // second must be the extractor built by the kind-2 constructor, and first a c_2 whose t
        // holds a ConfigModel.
        val extractor = this.second as FiveGExtractor
        extractor.update(serviceState, ((this.first as c_2).t as ConfigModel).measurementConfig.cellConfig.settings)
        // The plain service state comes straight from serviceState, independent of the extractor.
        val state = serviceState.getState()
        // The NR fields stay null when the extractor has no value for them.
        val nrState = extractor.nrState as Int?
        val nrFrequencyRange = extractor.nrFrequencyRange as Int?
        val nrBearer = extractor.nrBearer as Int?
        val detail = ServiceStateDetail()
        detail.state = state
        detail.nrState = nrState
        detail.nrFrequencyRange = nrFrequencyRange
        detail.nrBearer = nrBearer
        return detail
    }

    /**
     * The new padding is the inset plus the initial padding kept in second, not the current
     * padding. With a bottom of 16 and an inset of 48 every pass yields 64, so repeated inset
     * passes never accumulate.
     */
    override fun onApplyInsets(view: View, windowInsets: WindowInsetsState): WindowInsetsState {
        // first's s must be the BottomSheetBehavior, and its c decides whether gesture insets are
        // copied. second holds the padding captured before any insets were applied.
        val listenerState = this.first as androidx.media3.common.n
        val initialPadding = this.second as RelativePadding
        val start = initialPadding.start
        val end = initialPadding.end
        val bottom = initialPadding.bottom
        val impl = windowInsets.impl
        val systemBars = impl.getInsets(7)
        val gestures = impl.getInsets(32)
        val behavior = listenerState.s as BottomSheetBehavior<*>
        val top = systemBars.top
        val right = systemBars.right
        val left = systemBars.left
        // behavior.N always takes the system-bar top, whatever the flags below say.
        behavior.N = top
        // In RTL the start and end sides swap: left padding uses end and right padding uses start.
        val isLayoutRtl = ViewHelper.isLayoutRtl(view)
        // Each side keeps the view's current padding unless its flag below is set, so with F false
        // the bottom padding is untouched.
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val bottomPaddingEnabled = behavior.F
        if (bottomPaddingEnabled) {
            // behavior.M keeps the latest bottom inset, which is then added to the initial bottom.
            behavior.M = windowInsets.bottomInset()
            paddingBottom = behavior.M + bottom
        }
        if (behavior.G) {
            // With start 8, end 12 and a left inset of 24, left padding is 32 in LTR and 36 in
            // RTL.
            paddingLeft = (if (isLayoutRtl) end else start) + left
        }
        if (behavior.H) {
            paddingRight = (if (isLayoutRtl) start else end) + right
        }
        val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var marginsChanged = false
        // Margins take the raw system-bar insets and are compared first, so unchanged values leave
        // marginsChanged false.
        if (behavior.J && marginLayoutParams.leftMargin != left) {
            marginLayoutParams.leftMargin = left
            marginsChanged = true
        }
        if (behavior.K && marginLayoutParams.rightMargin != right) {
            marginLayoutParams.rightMargin = right
            marginsChanged = true
        }
        // The top margin uses the same system-bar top that behavior.N received.
        if (behavior.L && marginLayoutParams.topMargin != systemBars.top) {
            marginLayoutParams.topMargin = systemBars.top
            marginsChanged = true
        }
        // Layout params are reassigned only when a margin actually changed, since assigning them
        // requests a new layout.
        if (marginsChanged) {
            view.layoutParams = marginLayoutParams
        }
        // Top padding is left as it was.
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val gestureInsetsEnabled = listenerState.c
        if (gestureInsetsEnabled) {
            // behavior.D takes the bottom gesture inset only when c is set, and is left as it was
            // otherwise.
            behavior.D = gestures.bottom
        }
        // behavior.O() runs only when the bottom inset or the gesture inset was updated.
        if (!bottomPaddingEnabled && !gestureInsetsEnabled) {
            return windowInsets
        }
        behavior.O()
        return windowInsets
    }

    /**
     * Kind 11. Nothing runs unless the SDK state is enabled, and a failure while clearing the
     * contribution prefs does not stop the rest.
     */
    /**
     * Only kind 4 has a custom string. It prints weights 0 through 8, so first must hold at least
     * nine weights.
     */
    override fun toString(): String {
        if (this.kind != 4) {
            return super.toString()
        }
        var text = "[ "
        if (this.first != null) {
            for (i in 0..8) {
                text = kotlin.collections.a_2.o(text).append((this.first as Variable).weights[i])
                    .append(" ").toString()
            }
        }
        // first's own string follows the closing bracket, so the Variable appears after its
        // weights.
        return "$text] ${this.first as Variable?}"
    }
}
