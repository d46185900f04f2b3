package app.config2

/**
 * The NRARFCN range of the NR cells that count, and how long a cell reading stays fresh.
 */
data class NrCellConfig(
    val nrCellMinNrarfcn: Long,
    val nrCellMaxNrarfcn: Long,
    val freshnessMs: Long
)
