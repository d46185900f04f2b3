package base

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * A screen's view model: it posts state updates for the screen to render and one-off actions for
 * it to carry out. Updates are handed over on the main thread, where each one reaches the screen
 * while it observes.
 */
abstract class BaseViewModel : ViewModel() {
    private val updates = MutableLiveData<Any>()
    private val events = MutableLiveData<Any>()

    val viewState: LiveData<Any>
        get() = updates

    val viewActions: LiveData<Any>
        get() = events

    /** Starts the sources the screen shows, when its view is created. */
    abstract fun startUpdates(context: Context)

    /** Stops what startUpdates started, before the screen's view goes. */
    abstract fun stopUpdates()

    // Updates set on the main thread while the screen's view is not started: LiveData keeps only
    // the last of them, so they wait here until the screen takes them (takeUpdates).
    private val waiting = ArrayList<Any>()

    fun postUpdate(update: Any) {
        // On the main thread the value is set at once, so quick successive updates are not merged
        // into the last one, as postValue would do.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!updates.hasActiveObservers()) waiting.add(update)
            updates.value = update
        } else Handler(Looper.getMainLooper()).post { postUpdate(update) }
    }

    /** The updates that waited for the screen, oldest first; they wait no more once taken. */
    fun takeUpdates(): List<Any> = ArrayList(waiting).also { waiting.clear() }

    fun postEvent(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) events.value = event else events.postValue(event)
    }
}
