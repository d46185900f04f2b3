/*
 * A stateless singleton status; toString returns its name instead of the default identity string.
 */
package mapstate

import app.permissions.PermissionStatus

/**
 * The filter was left with no network type ticked; the coverage map says so and keeps the last one.
 */
object NetworkTypeNotSelected : PermissionStatus() {
    override fun toString() = "NetworkTypeNotSelected"
}
