/*
 * Wraps a String so that toString returns exactly the wrapped value.
 */
package app.value

data class StringValue(val value: String) {
    override fun toString(): String = value
}
