package filters

/**
 * The coverage map's filter: which network types are drawn, for which operator (0 is all of them),
 * and the labels the filter card shows for that choice.
 */
data class FilterSettings(
    var show2g3g: Boolean,
    var show4g: Boolean,
    var show5g: Boolean,
    var showNetworkRank: Boolean,
    var operatorId: Int,
    var operatorName: String,
    var networkTypeLabel: String
)
