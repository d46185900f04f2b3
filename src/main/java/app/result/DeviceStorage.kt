package app.result

/**
 * The device's free and used storage and RAM, in bytes.
 */
class DeviceStorage(
    val freeStorageBytes: Long? = null,
    val usedStorageBytes: Long? = null,
    val freeRamBytes: Long? = null,
    val usedRamBytes: Long? = null,
)
