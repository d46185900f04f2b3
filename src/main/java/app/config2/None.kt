/*
 * Connection record with exactly the same three fields as Ethernet: id, start date and type.
 */
package app.config2

import java.util.Date

data class None(
    val id: String,
    val startDate: Date,
    val connectionType: Int
)
