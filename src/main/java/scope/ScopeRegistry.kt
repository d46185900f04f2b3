/*
 * Builds a Koin root scope when constructed, registers its qualifier in scopes and exposes the
 * scope as rootScope.
 */
package scope

import org.koin.core.Koin
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope
import java.util.concurrent.ConcurrentHashMap

class ScopeRegistry(_koin: Koin) {
    val scopes = HashSet<StringQualifier>()
    val rootScope: Scope

    init {
        val scopeDefinitions = ConcurrentHashMap<String, Scope>()
        val rootQualifier = ROOT_QUALIFIER
        rootScope = Scope(rootQualifier, "_root_", true, _koin)
        scopes.add(rootQualifier)
        scopeDefinitions["_root_"] = rootScope
    }

    companion object {
        /**
         * Shared by every registry, so all root scopes use the same qualifier.
         */
        val ROOT_QUALIFIER = StringQualifier("_root_")
    }
}
