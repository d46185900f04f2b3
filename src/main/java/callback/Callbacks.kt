package callback

import job.TaskResultCallback
import java.util.concurrent.ConcurrentHashMap

/**
 * The callbacks that the app registered, by the command they answer; the commands read them on
 * the SDK's executor.
 */
class Callbacks {
    val callbacks: MutableMap<CallbackType, TaskResultCallback> = ConcurrentHashMap()
}
