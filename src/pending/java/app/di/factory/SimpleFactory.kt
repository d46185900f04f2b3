package app.di.factory

import app.di.definition.FactoryCreator
import app.network.ServiceHolder

internal class SimpleFactory(creator: FactoryCreator) : Factory(creator) {

    override fun create(context: ServiceHolder): Any? {
        // Resolves on every call, so each caller gets a new result rather than a shared one.
        return resolve(context)
    }
}
