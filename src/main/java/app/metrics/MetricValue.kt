package app.metrics

/** A named figure that a job adds to its result, with its kind (e.g. "CUSTOM"). */
data class MetricValue(val value: String, val type: String)
