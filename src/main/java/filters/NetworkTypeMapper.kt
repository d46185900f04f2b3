/*
 * Builds the ticked types in a fixed order and then formats them by kind.
 */
package filters

/**
 * Turns the ticked network types of a filter into what a caller needs: kind 0 gives the label the
 * filter card shows ("2G/3G, 4G"), kind 1 the list of types a tile or network request asks for.
 */
class NetworkTypeMapper(private val kind: Int) {

    fun map(filterSettings: FilterSettings): Any {
        // The order is always 2G/3G, 4G, 5G, whatever was ticked first.
        val types = ArrayList<String>()
        if (filterSettings.show2g3g) types.add("2G/3G")
        if (filterSettings.show4g) types.add("4G")
        if (filterSettings.show5g) types.add("5G")
        // With all ticked, kind 0 gives "2G/3G, 4G, 5G" and kind 1 gives [2g, 3g, 4g, 5g]. With
        // none ticked, they give "" and an empty list.
        return when (kind) {
            0 -> types.joinToString(", ")
            else -> types.map { it.replace("/", ",").lowercase() }.flatMap { it.split(",") }
        }
    }
}
