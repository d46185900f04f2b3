/*
 * With its one constant, every DataUsageLimits value counts its dataLimit in bytes.
 */
package ad

/**
 * The unit a task's data-usage limit is given in; B is bytes, the default.
 */
enum class DataUsageUnit {
    B
}
