/*
 * Associates an IP address with a Long id, a Location and a Long modification time.
 */
package app.config2

data class IpCache(
    val id: Long,
    val ipAddress: String,
    val lastModificationDate: Long,
    val location: Location
)
