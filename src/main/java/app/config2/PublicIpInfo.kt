package app.config2

/**
 * Null ip or isNotVpn means the value is not known. ips are the last public addresses seen, as
 * the upload payload's LAST_PUBLIC_IPS writes them (null when not kept).
 */
data class PublicIpInfo(val networkConnectionType: Int,
                        val ip: String?,
                        val time: Long,
                        val isNotVpn: Boolean?,
                        val ips: String? = null) {
    // The upload payload reads the time as LAST_PUBLIC_IP_TIMESTAMP.
    val timestamp: Long get() = time

    /**
     * The printed name is PublicIp, not the class name.
     */
    override fun toString(): String =
        "PublicIp(networkConnectionType=$networkConnectionType, ip=$ip, time=$time, isNotVpn=$isNotVpn)"
}
