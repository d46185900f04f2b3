package app.concurrency

import qualifiers.BackgroundQualifier
import qualifiers.BlockingQualifier
import qualifiers.LightweightQualifier
import qualifiers.UiQualifier
import components.ComponentFactory
import components.QualifiedType
import dispatchers.ExecutorDispatcher
import container.ComponentContainer
import java.util.concurrent.Executor

/**
 * One factory class serves four executor qualifiers; kind selects which one, and only the shared
 * instances in the companion are meant to be used.
 */
class ExecutorComponentFactory(@JvmField val kind: Int) : ComponentFactory {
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
    override fun create(container: ComponentContainer): Any {
        // Any kind other than 0, 1 or 2 falls through to the UI executor, so an out-of-range kind
        // silently yields a UI dispatcher rather than failing.
        return when (kind) {
            0 -> ExecutorDispatcher(container.get(QualifiedType(BackgroundQualifier::class.java, Executor::class.java)) as Executor)
            1 -> ExecutorDispatcher(container.get(QualifiedType(LightweightQualifier::class.java, Executor::class.java)) as Executor)
            2 -> ExecutorDispatcher(container.get(QualifiedType(BlockingQualifier::class.java, Executor::class.java)) as Executor)
            else -> ExecutorDispatcher(container.get(QualifiedType(UiQualifier::class.java, Executor::class.java)) as Executor)
        }
    }
}
