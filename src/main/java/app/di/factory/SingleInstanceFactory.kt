/*
 * Keeps a single instance per factory. get creates it under a lock on the first call and returns
 * the same object afterwards, while drop passes it to the definition's onClose callback and clears
 * it so the next get creates a new one.
 */
package app.di.factory

import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.scope.Scope

internal class SingleInstanceFactory(creator: BeanDefinition<Any?>) : InstanceFactory<Any?>(creator) {

    private var instance: Any? = null

    override fun get(context: InstanceContext): Any? {
        synchronized(this) {
            if (instance == null) {
                instance = create(context)
            }
        }

        // If the creator returns null, instance stays null and this throws; the next call tries to
        // create it again.
        return instance ?: throw IllegalStateException("Single instance created couldn't return value")
    }

    override fun create(context: InstanceContext): Any? {
        return instance?.let {
            return@let it
        } ?: super.create(context)
    }

    // Not in the first commit: the members that koin-core's InstanceFactory declares abstract, as its
    // SingleInstanceFactory has them.
    override fun isCreated(context: InstanceContext?): Boolean = instance != null

    override fun drop(scope: Scope?) {
        beanDefinition.callbacks.onClose?.invoke(instance)
        instance = null
    }

    override fun dropAll() = drop(null)

}
