package app.map

import app.map2.MarkerUtils
import di.getKoinScope
import permissions.PermissionChecker

/**
 * Lazily resolves the dependencies of the map fragment.
 * Any other kind returns the fragment itself.
 * */
class DependencyProvider(
        private val fragment: MapFragment,
        private val kind: Int
) : () -> Any {
    /**
     * Each call resolves again from the Koin scope; kind 0 gives MarkerUtils and kind 1 gives
     * PermissionChecker.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.getKoinScope().get<MarkerUtils>()
            1 -> fragment.getKoinScope().get<PermissionChecker>()
            else -> fragment
        }
    }
}
