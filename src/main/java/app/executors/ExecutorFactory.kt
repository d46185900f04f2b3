/*
 * Provides Firebase component factories that turn one of the four qualified Firebase executors
 * into a coroutine dispatcher, with ready-made instances for indexes 0 to 4.
 */
package app.executors

import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

// Wraps the executor registered under the qualifier picked by index in a dispatcher
class ExecutorFactory(@JvmField val index: Int) : ComponentFactory<CoroutineDispatcher> {

    override fun create(container: ComponentContainer): CoroutineDispatcher {
        // Index 1 picks Background, 2 picks Blocking and 3 picks Lightweight; every other value,
        // including 0 and 4, falls through to the UiThread executor.
        return when (index) {
            1 -> container.get(Qualified(Background::class.java, Executor::class.java)).asCoroutineDispatcher()
            2 -> container.get(Qualified(Blocking::class.java, Executor::class.java)).asCoroutineDispatcher()
            3 -> container.get(Qualified(Lightweight::class.java, Executor::class.java)).asCoroutineDispatcher()
            else -> container.get(Qualified(UiThread::class.java, Executor::class.java)).asCoroutineDispatcher()
        }
    }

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
