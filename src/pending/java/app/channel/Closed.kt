package app.channel

class Closed(@JvmField val cause: Throwable?): Marker() {

    /**
     * Closed markers are equal when their causes are equal. A null cause hashes to 0.
     */
    override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
    override fun hashCode(): Int = cause?.hashCode() ?: 0
    override fun toString(): String = "Closed($cause)"
}
