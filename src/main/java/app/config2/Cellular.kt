/*
 * Immutable cellular connection record in which only operatorName may be null.
 */
package app.config2

import java.util.Date

data class Cellular(
    val id: String,
    val startDate: Date,
    val connectionType: Int,
    val mobileTechnology: Int,
    val operatorName: String?
)
