/*
 * Pairs region names with a decimal precision; equality, hashing and text all go by the array's
 * contents.
 */
package app.config2

data class RegionRestriction(
    val names: Array<String>,
    val decimalPrecision: Int
) {
    /**
     * Needed because a data class compares arrays by reference, so equal names in separate arrays
     * would not match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RegionRestriction

        if (decimalPrecision != other.decimalPrecision) return false
        if (!names.contentEquals(other.names)) return false

        return true
    }

    /**
     * Uses the same two fields as equals, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = decimalPrecision
        result = 31 * result + names.contentHashCode()
        return result
    }

    override fun toString(): String =
        "RegionRestriction(names=${names.contentToString()}, decimalPrecision=$decimalPrecision)"
}
