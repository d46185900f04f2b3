/*
 * A static entry point whose body is empty, so calling a() changes nothing.
 */
package t9

/**
 * Called first by MultiRoleHolder.reconfigure, with no arguments and no result; the first commit
 * holds nothing more of it, so it does nothing.
 */
object o_2 {
    @JvmStatic
    fun a() {
    }
}
