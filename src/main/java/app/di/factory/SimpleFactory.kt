package app.di.factory

import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.scope.Scope

internal class SimpleFactory(creator: BeanDefinition<Any?>) : InstanceFactory<Any?>(creator) {

    override fun get(context: InstanceContext): Any? {
        // Resolves on every call, so each caller gets a new result rather than a shared one.
        return create(context)
    }

    // Not in the first commit: the members that koin-core's InstanceFactory declares abstract, as its
    // FactoryInstanceFactory has them (nothing is kept, so nothing is created or dropped).
    override fun isCreated(context: InstanceContext?): Boolean = false

    override fun drop(scope: Scope?) {
        beanDefinition.callbacks.onClose?.invoke(null)
    }

    override fun dropAll() = drop(null)
}
