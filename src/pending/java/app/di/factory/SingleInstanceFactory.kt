package app.di.factory

import app.di.definition.FactoryCreator
import app.network.ServiceHolder

internal class SingleInstanceFactory(creator: FactoryCreator) : Factory(creator) {

    private var instance: Any? = null

    override fun create(context: ServiceHolder): Any? {
        // Locking on the factory makes the first resolve run once even when threads race, and
        // later calls reuse the stored instance.
        synchronized(this) {
            if (instance == null) {
                instance = resolve(context)
            }
        }

        // If resolving yields null, nothing is stored, so every call throws and the next call
        // resolves again.
        return instance ?: throw IllegalStateException("Single instance created couldn't return value")
    }

    override fun resolve(context: ServiceHolder): Any? {
        return instance?.let {
            return@let it
        } ?: super.resolve(context)
    }

}
