/*
 * Adds this source to the app-visibility repository's listener collection when a listener is set,
 * and removes it when the listener is cleared. Both changes happen under that collection's lock.
 * The source reports APP_LIFECYCLE_TRIGGER with three lifecycle condition types.
 */
package app.trigger

import repository.AppActivityStatus
import scheduler.TriggerListener

class AppLifecycleSource(
        val appVisibilityRepository: AppActivityStatus
) : androidx.media3.common.f() {

    var listener: TriggerListener? = null

    /**
     * Passing null clears the stored listener and also removes this source from the repository.
     * The contains checks stop the source being added twice, so repeated calls with a non-null
     * listener leave one entry.
     */
    override fun F(listener: TriggerListener?) {
        this.listener = listener
        if (listener == null) {
            synchronized(appVisibilityRepository.listeners) {
                if (appVisibilityRepository.listeners.contains(this)) {
                    appVisibilityRepository.listeners.remove(this)
                }
            }
        } else {
            synchronized(appVisibilityRepository.listeners) {
                if (!appVisibilityRepository.listeners.contains(this)) {
                    appVisibilityRepository.listeners.add(this)
                }
            }
        }
    }

    override fun t(): TriggerListener? = listener


    val triggerType: TriggerType = TriggerType.APP_LIFECYCLE_TRIGGER
    val triggers = listOf(
            ConditionType.APP_LIFECYCLE,
            ConditionType.APP_BACKGROUND,
            ConditionType.APP_FOREGROUND,
    )

    override fun u(): TriggerType = triggerType

    override fun v(): List<ConditionType> = triggers

}
