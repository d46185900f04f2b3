package app.tasks

// Built in part: the library kinds that compile on the real libraries are here, as the libraries'
// own code, called by nothing in the app: kind 7 (a Tasks.call runnable, on Play services'
// TaskCompletionSource), kind 9 (core's ResourcesCompat.FontCallback success), kind 13
// (FragmentStrictMode's PENALTY_DEATH), kind 18 (Sentry's Scopes.close, the executor's
// shutdown), kind 2 (datatransport's JobInfoSchedulerService finishing its job) and kinds 26 and
// 27 (sentry-android-ndk's NdkScopeObserver removing a tag and setting the trace, on
// sentry-native-ndk's NativeScope); the other kinds wait in
// src/pending/java/app/tasks/DelayedAction.kt.

import android.app.job.JobParameters
import android.graphics.Typeface
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.Violation
import app.parser.TypedHandler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import io.sentry.ISentryExecutorService
import io.sentry.Scopes
import io.sentry.SpanContext
import io.sentry.android.ndk.NdkScopeObserver
import io.sentry.ndk.NativeScope
import java.util.concurrent.Callable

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
	override fun run() {
		when (kind) {
			2 -> {
				val service = target as JobInfoSchedulerService
				val params = payload as JobParameters
				service.jobFinished(params, false)
			}
			7 -> {
				@Suppress("UNCHECKED_CAST")
				val callable = target as Callable<Object>
				@Suppress("UNCHECKED_CAST")
				val taskCompletionSource = (payload as TypedHandler).target as TaskCompletionSource<Any?>
				// Any Exception from the callable completes the source as failed instead of
				// propagating. Errors still propagate.
				try {
					taskCompletionSource.setResult(callable.call())
				} catch (e: Exception) {
					taskCompletionSource.setException(e)
				}
			}
			9 -> (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
			13 -> {
				val tag = target as String
				val violation = payload as Violation
				Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $tag", violation)
				// Rethrowing after logging makes the violation fatal on this thread.
				throw violation
			}
			18 -> {
				val client = target as Scopes
				(payload as ISentryExecutorService).close(client.options.shutdownTimeoutMillis)
			}
			26 -> {
				val sentryNdkScope = target as NdkScopeObserver
				val key = payload as String
				NativeScope.nativeRemoveTag(key)
			}
			27 -> {
				val sentryNdkScope = target as NdkScopeObserver
				val traceContext = payload as SpanContext
				NativeScope.nativeSetTrace(traceContext.traceId.toString(), traceContext.spanId.toString())
			}
		}
	}
}
