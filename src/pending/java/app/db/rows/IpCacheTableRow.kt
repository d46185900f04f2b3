/*
 * Holds one cached IP address with its location and last modification time.
 */
package app.db.rows

import app.config2.IpLocation

data class IpCacheTableRow(
    val id: Long,
    val ipAddress: String,
    val lastModificationDate: Long,
    val location: IpLocation,
)
