/*
 * Holds one prebuilt mapper per job result type as public read-only fields, all created once when
 * a ResultMappers instance is constructed. Most fields are bare FieldMapper instances told apart
 * only by their integer argument. A few are wrapped in WrappedResultMapper or
 * DelegatingResultMapper, and daily results use their own DailyResultMapper.
 */
package app.jobs

// The remainder of ResultMappers: mapResult and the mappers of the CORE, public IP, UDP, ICMP,
// HTTP HEAD latency and connectivity assistant results are built in
// src/main/java/app/jobs/ResultMappers.kt.

import mapping.FieldMapper
import mapping.ValueConverter

class ResultMappers {
    /**
     * Each number selects a mapping kind inside FieldMapper; the same number can mean something
     * different in ValueConverter.
     */
    // The extra byte and char arguments select distinct constructors
    val endCoreResultMapper = WrappedResultMapper(FieldMapper(6), 0.toByte())
    /**
     * DailyResultMapper is the only mapper built with no argument, so no number here changes how
     * it maps.
     */
    val dailyResultMapper = DailyResultMapper()
    /**
     * Only this converter is cast to ValueMapper before wrapping; the cast throws at construction
     * if ValueConverter does not implement it.
     */
    val latencyResultMapper = DelegatingResultMapper(ValueConverter(6) as ValueMapper)
    /**
     * The fields are initialized in declaration order when the class is constructed and are never
     * reassigned, because all are val.
     */
    val downloadResultMapper = FieldMapper(5)
    val uploadResultMapper = FieldMapper(21)
    val videoResultMapper = FieldMapper(22)
    val tracerouteProgressResultMapper = FieldMapper(15)
    val throughputDownloadJobResultMapper = FieldMapper(12)
    val throughputUploadJobResultMapper = FieldMapper(14)
    val throughputServerResponseJobResultMapper = FieldMapper(13)
    val schedulerInfoResultMapper = FieldMapper(11)
    /**
     * Wrapping in DelegatingResultMapper changes how this FieldMapper is invoked compared with the
     * bare FieldMapper fields.
     */
    val flushConnectionInfoJobResultMapper = DelegatingResultMapper(FieldMapper(1))
    /**
     * The zero char, like the zero byte above, only picks a constructor overload.
     */
    val wifiScanResultMapper = WrappedResultMapper(FieldMapper(24), '\u0000')
    val wifiInformationElementsJobResultMapper = FieldMapper(23)
    val taskLoggerResultMapper = FieldMapper(2)
    val concurrentJobResultMapper = FieldMapper(0)
}
