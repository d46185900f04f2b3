/*
 * Runs one deferred step chosen by kind; each branch casts target and payload to its own types and
 * works only on those objects. The steps cover location samples, playlist reloads, map updates,
 * one-shot provider handoff, thread and sequential-executor wrappers, playback and video events,
 * several Sentry integration tasks, replay cleanup and replay masking. Where data is shared with
 * other threads, the branch takes the owning object's monitor: the location store, ConsentResult,
 * ProvidedSet or LockedValue's lock. Any kind without a branch, including 29 from the first
 * secondary constructor, reaches the masking branch, which needs a MaskingState target and a
 * view-hierarchy node payload.
 */
package app.tasks

// The remainder of DelayedAction: kind 7 (a Tasks.call runnable), kind 9 (a font callback's
// success), kind 13 (FragmentStrictMode's PENALTY_DEATH), kind 18 (Sentry's executor shutdown),
// kind 2 (datatransport's job service finishing its job) and kinds 26 and 27 (the NDK scope
// observer's tag removal and trace) are built in src/main/java/app/tasks/DelayedAction.kt.

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.StatFs
import android.view.Choreographer
import android.view.View

import androidx.media3.common.k1_2
import androidx.media3.exoplayer.hls.o_2
import androidx.media3.exoplayer.hls.q_2
import androidx.media3.exoplayer.hls.w_2

import app.components.ConsentResult
import app.components.ProvidedSet
import app.concurrent.PriorityThreadFactory
import app.config2.LocationSample
import app.dialogs.DialogLauncher
import app.engine.PlayerComponentListener
import app.events.ListenerInvocation
import app.executors.SequentialExecutor
import app.files.FileOps
import app.map.MapFragment
import app.measurement.UploadRequest
import app.media.MediaPeriodEntry
import app.playback.PlaybackEngine
import app.playback.PlaybackUpdate
import app.player.BundleResult2
import app.playlists.PlaylistBundle
import app.playlists.PlaylistTracker
import app.providers.ValueProvider
import app.replay.MaskingState
import app.speedtest.SpeedTestResult
import app.state.LockedValue
import app.util.ValueConsumer
import app.video.VideoRendererHost

import com.google.android.gms.internal.measurement.n4_2

import io.sentry.Breadcrumb
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.SpotlightIntegration
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.AnrIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.f0_2
import io.sentry.android.replay.ReplayIntegration
import io.sentry.e6_2
import io.sentry.f1_2
import io.sentry.ndk.NativeScope
import io.sentry.protocol.Device
import io.sentry.util.f

import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPOutputStream

import kotlin.Lazy

/**
 * One Runnable whose action is chosen by kind. Each kind casts target and payload to its own
 * types, so a mismatched pair fails with ClassCastException only when run, not when constructed.
 */
class DelayedAction(
	/**
	 * Selects which action [run] performs with [target] and [payload].
	 */
	val kind: Int,
	val target: Any?,
	val payload: Any?,
) : Runnable {
	/**
	 * Kind 29 has no branch of its own and falls through to the else masking branch. The view
	 * argument is not stored.
	 */
	constructor(state: MaskingState, node: io.sentry.android.replay.viewhierarchy.f, view: View) : this(29, state, node)

	/**
	 * Only the two f1_2 values are kept. The integration argument is ignored.
	 */
	constructor(integration: ActivityLifecycleIntegration, s: f1_2, t2: f1_2) : this(20, s, t2)

	override fun run() {
		when (kind) {
			0 -> {
				val tracker = target as DeviceLocationTracker
				val result = payload as LocationSample
				val store = tracker.locationStore
				// A tracker whose store is null drops the sample.
				if (store != null) {
					// Adding under the store's own monitor serialises this with any other block
					// synchronized on the same store.
					synchronized(store) { store.add(result) }
				}
			}
			1 -> {
				val syncTask = target as w_2
				val uploadTask = payload as o_2
				val handler = syncTask.t
				// The upload's URI keys the tracker's bundle map, and a URI with no bundle makes
				// the non-null cast throw before reload is reached.
				val uri = uploadTask.D
				(((handler.target as q_2).s as PlaylistTracker).bundlesByUri.get(uri) as PlaylistBundle).reload(true)
			}
			3 -> {
				// Only the result may be null; the non-null MapFragment cast throws on a null
				// payload.
				val entry = target as SpeedTestResult?
				val mapFragment = payload as MapFragment
				// A null result skips the map update entirely.
				if (entry != null) mapFragment.getMapPresenter().onSpeedTestResult(entry, 0)
			}
			4 -> {
				val consentResult = target as ConsentResult
				val provider = payload as ValueProvider
				// A provider can be set only once. A second call throws before the pending handler
				// is touched.
				if (consentResult.provider !== ConsentResult.NOT_PROVIDED) {
					throw IllegalStateException("provide() can be called only once.")
				}
				// The handler is taken and the provider is published under one lock, so a handler
				// registered concurrently can't be missed. The handler itself is called outside
				// the lock.
				val handler = synchronized(consentResult) {
					val pending = consentResult.handler
					consentResult.handler = null
					consentResult.provider = provider
					pending
				}
				handler.handle(provider)
			}
			5 -> {
				val set = target as ProvidedSet
				val provider = payload as ValueProvider
				// A null values list means resolution hasn't started, so the provider is queued.
				// The check and the add share the lock so a provider can't slip between them.
				synchronized(set) {
					if (set.values == null) {
						set.pendingProviders.add(provider)
					} else {
						// Once values exists, the provider is resolved at once, and get() runs
						// while the set's lock is held.
						set.values.add(provider.get())
					}
				}
			}
			6 -> {
				val threadFactory = target as PriorityThreadFactory
				val innerRunnable = payload as Runnable
				// Priority and policy apply to the current thread before the wrapped work runs,
				// and they stay set on that thread afterwards.
				android.os.Process.setThreadPriority(threadFactory.priority)
				// threadPolicy is optional; when it is null, the thread's StrictMode policy is
				// left as it was.
				threadFactory.threadPolicy?.let { android.os.StrictMode.setThreadPolicy(it) }
				innerRunnable.run()
			}
			8 -> {
				val executor = target as SequentialExecutor
				val task = payload as Runnable
				// The next task is scheduled even when this one throws, otherwise the sequence
				// would stall.
				try {
					task.run()
				} finally {
					executor.scheduleNext()
				}
			}
			// The update is forwarded unchanged, on whatever thread runs this action.
			10 -> (target as ValueConsumer).accept(payload as PlaybackUpdate)
			11 -> (target as PlaybackEngine).handleMediaPeriod(payload as MediaPeriodEntry)
			12 -> {
				val lockedValue = target as LockedValue
				val listener = payload as BundleResult2
				// The value is read under the lock, but the listener is called outside it so a
				// slow listener can't hold the lock.
				val result = synchronized(lockedValue.lock) { lockedValue.value }
				listener.onResult(result)
			}
			14 -> {
				val exoPlayerImpl = target as n4_2
				val videoSize = payload as k1_2
				(exoPlayerImpl.s as VideoRendererHost).videoListener.onVideoSizeChanged(videoSize)
			}
			15 -> {
				val statsListener = target as UploadRequest
				val format = payload as k1_2
				// Kinds 15 to 17 all require the request's listener to be a
				// PlayerComponentListener.
				val componentListener = statsListener.listener as PlayerComponentListener
				val player = componentListener.player
				// The size is stored before the event is sent, so listeners reading the player see
				// the new value.
				player.videoSize = format
				// The event carries the same format object that was just stored on the player.
				player.listeners.sendEvent(25, ListenerInvocation(format, 12))
			}
			16 -> {
				val statsListener = target as UploadRequest
				val videoCodecError = payload as Exception
				val componentListener = statsListener.listener as PlayerComponentListener
				// The codec error is only reported to the analytics collector; it is not rethrown.
				componentListener.player.analyticsCollector.onVideoCodecError(videoCodecError)
			}
			17 -> {
				val statsListener = target as UploadRequest
				val decoderName = payload as String
				val componentListener = statsListener.listener as PlayerComponentListener
				// Only the decoder name is forwarded; nothing else about the player changes.
				componentListener.player.analyticsCollector.onVideoDecoderReleased(decoderName)
			}
			19 -> {
				val spotlightIntegration = target as SpotlightIntegration
				val envelope = payload as io.sentry.internal.debugmeta.c_2
				// There are two levels of catch: this outer one covers building the connection,
				// and the inner one covers writing the envelope.
				try {
					val options = spotlightIntegration.c
					// A missing options object throws here and is logged by the outer catch as a
					// connection failure.
					requireNotNull(options) { "SentryOptions are required to send envelopes." }
					// A configured connection URL takes precedence; otherwise f.a chooses between
					// the two fixed stream addresses.
					val connection = SpotlightIntegration.i(
						if (options.getSpotlightConnectionUrl() != null) spotlightIntegration.c.getSpotlightConnectionUrl()
						else if (f.a) "http://10.0.2.2:8969/stream" else "http://localhost:8969/stream"
					)
					try {
						val out = connection.outputStream
						try {
							// Serialisation writes through gzip into the connection's stream. use
							// closes gzip, which also closes out, even when serialisation throws.
							GZIPOutputStream(out).use { gzip -> spotlightIntegration.c.getSerializer().e(envelope, gzip) }
						} catch (t: Throwable) {
							// The stream is closed on failure too. A close error is attached as
							// suppressed, and the original is rethrown to be logged.
							try { out?.close() } catch (suppressed: Throwable) { t.addSuppressed(suppressed) }
							throw t
						}
						out?.close()
					} catch (t: Throwable) {
						spotlightIntegration.s.h(SentryLevel.ERROR, "An exception occurred while submitting the envelope to the Sentry server.", t)
					} finally {
						// The response code is logged even when sending failed.
						spotlightIntegration.s.l(SentryLevel.DEBUG, "Envelope sent to spotlight: %d", connection.responseCode)
						// SpotlightIntegration.e gets the connection only after its response code
						// has been read.
						SpotlightIntegration.e(connection)
					}
				} catch (e: Exception) {
					// This catch also sees a failure to read the response code in the finally
					// above, because that read is outside the inner catch.
					spotlightIntegration.s.h(SentryLevel.ERROR, "An exception occurred while creating the connection to spotlight.", e)
				}
			}
			20 -> ActivityLifecycleIntegration.i(target as f1_2, payload as f1_2)
			21 -> {
				val anrIntegration = target as AnrIntegration
				val options = payload as SentryAndroidOptions
				// e(options) runs only while the resource from t.a() is held, and only if s is
				// still false. use releases the resource even on exception.
				anrIntegration.t.a().use { if (!anrIntegration.s) anrIntegration.e(options) }
			}
			22 -> (target as io.sentry.android.core.a0_2).i(payload as ILogger)
			23 -> {
				val f0 = target as f0_2
				val event = payload as Device
				val options = f0.b
				val context = f0.a
				val externalFilesDir = context.getExternalFilesDir(null)
				if (externalFilesDir != null) {
					val statFs = StatFs(externalFilesDir.path)
					// Bytes equal blocks times block size, for example 1,000,000 × 4,096 =
					// 4,096,000,000. A failed read stores null rather than aborting the rest.
					event.H = try {
						statFs.blockCountLong * statFs.blockSizeLong
					} catch (e: Throwable) {
						options.getLogger().h(SentryLevel.ERROR, "Error getting total internal storage amount.", e)
						null
					}
					event.I = try {
						statFs.availableBlocksLong * statFs.blockSizeLong
					} catch (e: Throwable) {
						options.getLogger().h(SentryLevel.ERROR, "Error getting unused internal storage amount.", e)
						null
					}
				}
				// Any failure while finding or opening the secondary volume leaves the external
				// fields unset.
				val statFs = try {
					val allExternalFilesDirs = context.getExternalFilesDirs(null)
					val externalStorageDir = if (allExternalFilesDirs != null) {
						val mainStorageAbsolutePath = externalFilesDir?.absolutePath
						// This picks the first non-null directory whose path doesn't contain the
						// primary path. If the primary path is null or empty, the first non-null
						// directory is taken.
						allExternalFilesDirs.firstOrNull { file ->
							if (file != null) {
								// For a primary path P, any directory whose path contains P, P
								// itself included, is skipped.
								if (mainStorageAbsolutePath.isNullOrEmpty()) true
								else !file.absolutePath.contains(mainStorageAbsolutePath)
							} else false
						}
					} else {
						// A null array from getExternalFilesDirs is logged at INFO, not treated as
						// an error.
						options.getLogger().l(SentryLevel.INFO, "Not possible to read getExternalFilesDirs")
						null
					}
					// No matching directory gives a null statFs, which leaves J and K unset.
					externalStorageDir?.let { StatFs(it.path) }
				} catch (e: Throwable) {
					options.getLogger().l(SentryLevel.INFO, "Not possible to read external files directory")
					null
				}
				statFs?.let { stat ->
					event.J = try {
						// The second volume uses the same product, for example 500,000 blocks ×
						// 4,096 bytes = 2,048,000,000 bytes.
						stat.blockCountLong * stat.blockSizeLong
					} catch (e: Throwable) {
						options.getLogger().h(SentryLevel.ERROR, "Error getting total external storage amount.", e)
						null
					}
					event.K = try {
						// Free space uses available blocks, for example 125,000 × 4,096 =
						// 512,000,000 bytes. Each of the four figures can fail on its own and
						// becomes null alone.
						stat.availableBlocksLong * stat.blockSizeLong
					} catch (e: Throwable) {
						options.getLogger().h(SentryLevel.ERROR, "Error getting unused external storage amount.", e)
						null
					}
				}
			}
			24 -> {
				val collector = target as io.sentry.android.core.internal.util.p_2
				val logger = payload as ILogger
				try {
					// Choreographer.getInstance throws on a thread with no Looper; the catch then
					// logs and leaves collector.A as it was.
					collector.A = Choreographer.getInstance()
				} catch (t: Throwable) {
					logger.h(SentryLevel.ERROR, "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.", t)
				}
			}
			25 -> {
				val sentryNdkScope = target as io.sentry.android.ndk.b_2
				val breadcrumb = payload as Breadcrumb
				val context = sentryNdkScope.a
				// Locale.ROOT keeps lowercasing independent of the device locale.
				val type = breadcrumb.z?.name?.lowercase(Locale.ROOT)
				val timestamp = DialogLauncher.formatTimestamp(breadcrumb.a())
				val dataString = try {
					// Empty data is sent as null. If serialization fails, the breadcrumb is still
					// sent, without data.
					if (breadcrumb.w.isEmpty()) null else context.getSerializer().a(breadcrumb.w)
				} catch (e: Throwable) {
					context.getLogger().g(SentryLevel.ERROR, e, "Breadcrumb data is not serializable.")
					null
				}
				// type and dataString may both be null when passed to native code; the other
				// values go through unchanged.
				NativeScope.nativeAddBreadcrumb(type, breadcrumb.u, breadcrumb.x, breadcrumb.v, timestamp, dataString)
			}
			28 -> {
				val replayDir = target as File
				val captureStrategy = payload as io.sentry.android.replay.capture.h_2
				// k(-1) runs only after delete returns; if delete throws, k is never called.
				FileOps.delete(replayDir)
				captureStrategy.k(-1)
			}
			else -> {
				val state = target as MaskingState
				val node = payload as io.sentry.android.replay.viewhierarchy.f
				// These three casts run before the closed check, so a wrong field type throws even
				// when masking would be skipped.
				val isClosed = state.isClosed as AtomicBoolean
				val options = state.options as SentryOptions
				val bitmap = state.bitmap as Bitmap
				// Masking runs only while the strategy is open and the bitmap is still usable,
				// because drawing into a recycled bitmap throws.
				if (!isClosed.get() && !bitmap.isRecycled) {
					// The canvas draws straight into the bitmap, so whatever the node walk below
					// paints ends up in the bitmap handed to Y.
					val canvas = Canvas(bitmap)
					// The prescaled matrix is built on first access and reused after that.
					canvas.setMatrix((state.prescaledMatrix as Lazy<*>).value as Matrix)
					node.a(io.sentry.android.replay.capture.e_2(state, ArrayList(), canvas))
					// After masking, contentChanged is set before isCapturing is cleared, so a
					// thread that sees capturing off also sees the change flag.
					options.getReplayController()
					(state.replayIntegration as ReplayIntegration).Y(bitmap)
					(state.contentChanged as AtomicBoolean).set(true)
					(state.isCapturing as AtomicBoolean).set(false)
				} else {
					// The skip path only logs: contentChanged and isCapturing keep their values.
					options.getLogger().l(SentryLevel.DEBUG, "PixelCopyStrategy is closed, skipping masking")
				}
			}
		}
	}
}
