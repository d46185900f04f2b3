/*
 * Holds one key and its value, both stored as strings.
 */
package app.db.rows

data class KeyValueTableRow(
    val key: String,
    val value: String,
)
