package app.executors

import component.ComponentFactory
import component.QualifiedType
import container.ComponentContainer
import dispatcher.ExecutorDispatcher
import java.util.concurrent.Executor
import qualifier.BackgroundQualifier
import qualifier.BlockingQualifier
import qualifier.LightweightQualifier
import qualifier.UiQualifier

// Wraps the executor registered under the qualifier picked by index in a dispatcher
class ExecutorFactory(@JvmField val index: Int) : ComponentFactory<ExecutorDispatcher> {

    /**
     * A new dispatcher is built on each call, wrapping whatever executor the container returns for
     * that qualifier.
     */
    override fun create(container: ComponentContainer): ExecutorDispatcher {
        // Indices 1 to 3 pick background, blocking and lightweight executors; 0, 4 and every other
        // value fall through to the UI executor.
        return when (index) {
            1 -> ExecutorDispatcher(container.get(QualifiedType(BackgroundQualifier::class.java, Executor::class.java)))
            2 -> ExecutorDispatcher(container.get(QualifiedType(BlockingQualifier::class.java, Executor::class.java)))
            3 -> ExecutorDispatcher(container.get(QualifiedType(LightweightQualifier::class.java, Executor::class.java)))
            else -> ExecutorDispatcher(container.get(QualifiedType(UiQualifier::class.java, Executor::class.java)))
        }
    }

    /**
     * DEFAULT_INSTANCE and FOURTH_INSTANCE both resolve to the UI executor, because neither 0 nor
     * 4 has its own branch.
     */
    companion object {

        @JvmField
        val DEFAULT_INSTANCE = ExecutorFactory(0)

        @JvmField
        val FIRST_INSTANCE = ExecutorFactory(1)

        @JvmField
        val SECOND_INSTANCE = ExecutorFactory(2)

        @JvmField
        val THIRD_INSTANCE = ExecutorFactory(3)

        @JvmField
        val FOURTH_INSTANCE = ExecutorFactory(4)
    }
}
