package app.storage2

import android.os.Environment
import android.os.StatFs
import app.memory.KeyValidator
import app.sdk2.DeviceSdk
import java.io.File

class StorageInfo(deviceSdk: DeviceSdk, memoryRounding: KeyValidator) {

    val memoryRounding: KeyValidator = memoryRounding

    // Free bytes on the file system holding [dir]; 0 when [dir] is not a directory.
    fun measureAvailable(dir: String): Long {
        // StatFs is built only for an existing directory; a missing path or a file gives 0, not an
        // exception.
        val stats = if (File(dir).isDirectory) StatFs(dir) else null
        // Multiplying by block size turns a block count into bytes, e.g. 1000 blocks of 4096 bytes
        // give 4096000.
        return if (stats != null) stats.availableBlocksLong * stats.blockSizeLong else 0L
    }

    // Total bytes of the file system holding [dir]; 0 when [dir] is not a directory.
    fun measureTotal(dir: String): Long {
        val stats = if (File(dir).isDirectory) StatFs(dir) else null
        return if (stats != null) stats.blockCountLong * stats.blockSizeLong else 0L
    }

    companion object {
        // Applies [measure] to the data directory; null when it fails or yields 0.
        @JvmStatic
        fun measureDataDirectory(measure: (String) -> Number): Long? {
            var size = 0L
            try {
                val directory: File = Environment.getDataDirectory()
                // Any failure here, including inside measure, leaves size at 0, which reports as
                // null.
                size = measure(directory.toString()).toLong()
            } catch (e: Exception) {
            }
            // A real size of 0 can't be told apart from a failure; both come back as null.
            return if (size == 0L) null else size
        }
    }
}
