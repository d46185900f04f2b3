/*
 * Immutable Ethernet connection record holding an id, a start date and an integer connection type.
 */
package app.config2

import java.util.Date

data class Ethernet(
    val id: String,
    val startDate: Date,
    val connectionType: Int
)
