package scope

import app.network.ServiceHolder
import app.value.StringValue
import wg.DependencyScope
import java.util.concurrent.ConcurrentHashMap

class ScopeRegistry(_koin: ServiceHolder) {
    val scopes = HashSet<StringValue>()
    val rootScope: DependencyScope

    init {
        val scopeDefinitions = ConcurrentHashMap<String, DependencyScope>()
        val rootQualifier = ROOT_QUALIFIER
        rootScope = DependencyScope(rootQualifier, _koin)
        // rootScope and the scopes set share the single ROOT_QUALIFIER instance, so the root is
        // always registered from construction.
        scopes.add(rootQualifier)
        scopeDefinitions["_root_"] = rootScope
    }

    companion object {
        val ROOT_QUALIFIER = StringValue("_root_")
    }
}
