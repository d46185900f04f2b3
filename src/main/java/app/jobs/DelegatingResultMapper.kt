/*
 * Adds no behaviour of its own: each call returns exactly what the wrapped MapTransformer returns
 * for the same argument.
 */
package app.jobs

/**
 * A result mapper that hands both directions to the mapper it wraps: transform writes a result's
 * JSON, map reads it back.
 */
class DelegatingResultMapper(private val mapper: MapTransformer) : MapTransformer {
    override fun transform(target: Any?): Any? = mapper.transform(target)

    override fun map(target: Any?): Any? = mapper.map(target)
}
