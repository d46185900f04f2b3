/*
 * Network result holding the response bytes and header fields. Equality, hashing and printing use
 * the array contents rather than the array reference.
 */
package app.network.state

import resolver.ContextResolver

class Success(
    val data: ByteArray,
    val headerFields: Map<*, *>
) : ContextResolver() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Success

        // contentEquals compares byte by byte, so two results whose equal bytes sit in different
        // arrays are equal.
        if (!data.contentEquals(other.data)) return false
        if (headerFields != other.headerFields) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + headerFields.hashCode()
        return result
    }

    override fun toString(): String {
        return "Success(data=${data.contentToString()}, headerFields=$headerFields)"
    }
}
