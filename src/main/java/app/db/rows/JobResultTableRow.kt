/*
 * Holds one stored job result: its task, timestamp, type and data text. HashCode and toString are
 * overridden, while equals stays generated and compares all six properties.
 */
package app.db.rows

data class JobResultTableRow(
    val id: Long,
    val taskId: Long,
    val timeInMillis: Long,
    val taskName: String,
    val type: String,
    val data: String,
) {
    // hashCode and toString follow the field order, not the constructor order.
    override fun hashCode(): Int {
        // Equal rows still hash equally, because every property that equals compares is mixed in
        // with the multiplier 31.
        var result = id.hashCode()
        result = 31 * result + taskId.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + timeInMillis.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String =
        "JobResultTableRow(id=$id, taskId=$taskId, taskName=$taskName, type=$type, timeInMillis=$timeInMillis, data=$data)"
}
