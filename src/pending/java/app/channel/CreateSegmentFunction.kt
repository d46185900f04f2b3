/*
 * Wraps segment creation in a two-argument function reference. Given an id and the previous
 * Segment, it builds a new Segment linked after that one, with the same channel and zero pointers.
 * A previous segment with a null channel fails at the !! check. CREATE_SEGMENT is the shared
 * instance.
 */
package app.channel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference that creates the segment following a given [Segment].
 */
class CreateSegmentFunction(arity: Int, jClass: Class<*>, name: String, signature: String, flags: Int):
        FunctionReferenceImpl(arity, jClass, name, signature, flags), Function2<Long, Segment, Segment> {
    override fun invoke(p1: Long, p2: Segment): Segment {
        val channel = p2.channel
        return Segment(p1, p2, channel!!, 0)
    }
    companion object {
        @JvmField
        val CREATE_SEGMENT = CreateSegmentFunction(2, FeatureInfo::class.java, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1)
    }
}
