package app.map

import app.map2.MarkerUtils
import app.permissions.PermissionChecker
import org.koin.android.ext.android.getKoin

/**
 * Lazily resolves the dependencies of the map fragment.
 * Any other kind returns the fragment itself.
 * */
class DependencyProvider(
        private val fragment: MapFragment,
        private val kind: Int
) : () -> Any {
    /**
     * Each call resolves again from the Koin graph; kind 0 gives MarkerUtils and kind 1 gives
     * PermissionChecker.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.getKoin().get<MarkerUtils>()
            1 -> fragment.getKoin().get<PermissionChecker>()
            else -> fragment
        }
    }
}
