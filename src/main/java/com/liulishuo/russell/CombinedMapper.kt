package com.liulishuo.russell

class CombinedMapper<B, C>(
    private val holder: ProcessorHolder2<*, *>,
    private val combiner: (Processor<Any, Any>, B) -> C
) : PartialFunction<B, C> {
    override fun isDefinedAt(ignore: B): Boolean = throw NullPointerException()
    /**
     * Reads the holder's processor on each call, not once at construction.
     */
    override fun invoke(r: B): C = combiner(holder.processor, r)
}
