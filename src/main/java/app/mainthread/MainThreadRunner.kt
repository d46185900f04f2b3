package app.mainthread

import android.os.Handler
import android.os.Looper

// Class which can be used to run callback on main thread
class MainThreadRunner(val handler: Handler = Handler(Looper.getMainLooper())) {
    /**
     * Only queues the action; it runs later on the handler's looper thread.
     */
    fun runOnMainThread(action: () -> Unit) {
        handler.post(FunctionRunnable(action, 0))
    }
}
