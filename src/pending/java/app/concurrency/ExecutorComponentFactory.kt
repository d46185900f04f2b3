package app.concurrency

import com.google.firebase.annotations.concurrent.Background as BackgroundQualifier
import com.google.firebase.annotations.concurrent.Blocking as BlockingQualifier
import com.google.firebase.annotations.concurrent.Lightweight as LightweightQualifier
import com.google.firebase.annotations.concurrent.UiThread as UiQualifier
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Firebase common-ktx's dispatcher factories (its registrar's own; nothing in the app uses them).
 * One factory class serves four executor qualifiers; kind selects which one, and only the shared
 * instances in the companion are meant to be used.
 */
class ExecutorComponentFactory(@JvmField val kind: Int) : ComponentFactory<CoroutineDispatcher> {
    companion object {
        @JvmField
        val BACKGROUND = ExecutorComponentFactory(0)
        @JvmField
        val LIGHTWEIGHT = ExecutorComponentFactory(1)
        @JvmField
        val BLOCKING = ExecutorComponentFactory(2)
        @JvmField
        val UI = ExecutorComponentFactory(3)
    }

    // Wraps the executor registered under this instance's qualifier in a dispatcher.
    override fun create(container: ComponentContainer): CoroutineDispatcher {
        // Any kind other than 0, 1 or 2 falls through to the UI executor, so an out-of-range kind
        // silently yields a UI dispatcher rather than failing.
        return when (kind) {
            0 -> container.get(Qualified.qualified(BackgroundQualifier::class.java, Executor::class.java)).asCoroutineDispatcher()
            1 -> container.get(Qualified.qualified(LightweightQualifier::class.java, Executor::class.java)).asCoroutineDispatcher()
            2 -> container.get(Qualified.qualified(BlockingQualifier::class.java, Executor::class.java)).asCoroutineDispatcher()
            else -> container.get(Qualified.qualified(UiQualifier::class.java, Executor::class.java)).asCoroutineDispatcher()
        }
    }
}
