package app.result

/**
 * The SIM's carrier, state, group id and access point name.
 */
class SimInfo(
    val carrierId: Int? = null,
    val carrierName: String? = null,
    val specificCarrierId: Int? = null,
    val specificCarrierName: String? = null,
    val simState: Int? = null,
    val groupIdLevel1: Int? = null,
    val accessPointName: String? = null,
)
