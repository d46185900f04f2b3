/*
 * Pairs a run's listener with the holder of its consent source, and s may be null.
 */
package task

import listeners.TaskListener
import providers.ConsentSource

/**
 * Who watches a task's run: the listener told its steps, and where the consent options of an
 * immediate schedule are found (s).
 */
class TaskMonitor(val listener: TaskListener, val consentHolder: ConsentHolder)

class ConsentHolder(val s: ConsentSource?)
