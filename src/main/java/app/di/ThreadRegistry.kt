/*
 * A synchronized set of Thread. Registering a thread twice keeps one entry, which a single
 * unregister removes, and calls from several threads at once are serialized.
 */
package app.di

import java.util.Collections

/**
 * The threads with an HTTPS request of the SDK in flight: a request registers its thread before it
 * connects and unregisters it when it ends, whatever the outcome.
 */
class ThreadRegistry {
    private val threads = Collections.synchronizedSet(HashSet<Thread>())

    fun register(thread: Thread) {
        threads.add(thread)
    }

    fun unregister(thread: Thread) {
        threads.remove(thread)
    }
}
