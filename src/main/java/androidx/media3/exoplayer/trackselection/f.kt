package androidx.media3.exoplayer.trackselection

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.util.LazyEvaluator
import io.sentry.util.LoadClass
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

// Built in part: the libraries' own lambdas that compile on their public classes, called by nothing
// in the app: Firebase components' instance factory (create), the latch continuation on Play
// services tasks (then), Sentry's FrameMetricsAggregator check (evaluate, the kinds but 25 and 26)
// and SentryAndroid's session check (run, kind 20); the other kinds wait in
// src/pending/java/androidx/media3/exoplayer/trackselection/f.kt.

/** Runs the behaviour selected by [kind] against the object held in [delegate]. */
class f :
    ComponentFactory<Any?>,
    Continuation<Any?, Any?>,
    ScopeCallback,
    LazyEvaluator.Evaluator<Any> {

    /**
     * Each kind casts delegate to a different type, so pairing a kind with the wrong delegate
     * throws ClassCastException when that method runs.
     */
    @JvmField val kind: Int
    @JvmField val delegate: Any?

    constructor(kind: Int, ignored: Any?, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    override fun then(task: Task<Any?>): Any? {
        (this.delegate as CountDownLatch).countDown()
        return null
    }

    override fun evaluate(): Any {
        when (this.kind) {
            else ->
                return LoadClass().isClassAvailable(
                    "androidx.core.app.FrameMetricsAggregator",
                    this.delegate as ILogger,
                )
        }
    }

    override fun run(scope: IScope) {
        when (this.kind) {
            20 -> {
                val flag = this.delegate as AtomicBoolean
                val session = scope.session
                if (session != null) {
                    val started = session.started
                    // The flag is only ever set to true here, never cleared.
                    if ((started?.clone() as Date?) != null) {
                        flag.set(true)
                    }
                }
            }
        }
    }

    override fun create(container: ComponentContainer?): Any? {
        // Returns the same delegate whatever container is passed.
        return this.delegate
    }

    /**
     * Takes delegate before kind. The result is the same as the three-argument constructor, whose
     * middle argument is not stored.
     */
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }
}
