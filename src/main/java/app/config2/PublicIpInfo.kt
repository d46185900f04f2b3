package app.config2

/**
 * Null ip or isNotVpn means the value is not known.
 */
data class PublicIpInfo(val networkConnectionType: Int,
                        val ip: String?,
                        val time: Long,
                        val isNotVpn: Boolean?) {
    /**
     * The printed name is PublicIp, not the class name.
     */
    override fun toString(): String =
        "PublicIp(networkConnectionType=$networkConnectionType, ip=$ip, time=$time, isNotVpn=$isNotVpn)"
}
