/*
 * Holds a dependency checker and offers a static lookup of the Media3 library version. The lookup
 * returns null instead of throwing when the class or field cannot be loaded.
 */
package app.player

import androidx.media3.common.MediaLibraryInfo
import app.dependencies.DependenciesChecker

class Media3Checker(
    val dependenciesChecker: DependenciesChecker
) {
    constructor(
        dependenciesChecker: DependenciesChecker,
        media3VersionChecker: Media3Checker
    ) : this(dependenciesChecker)

    companion object {
        // Reads the Media3 version by reflection; null when the library is not on the classpath.
        @JvmStatic
        fun readMedia3Version(): String? =
            try {
                with(Class.forName(MediaLibraryInfo::class.java.name)) {
                    // Field.get ignores its receiver for a static field, so passing the Class
                    // object works.
                    getDeclaredField("VERSION").get(this) as String
                }
            } catch (_: Exception) {
                null
            } catch (_: NoClassDefFoundError) {
                // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch
                // when Media3 is absent at runtime.
                null
            }
    }
}
