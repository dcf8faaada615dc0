package com.liulishuo.russell

/**
 * Hands every value to mapper along with the holder's current chain; isDefinedAt must not be
 * called, it always throws.
 */
internal class ProcessorContextMapper(private val holder: ProcessorHolder2<*, *>, private val mapper: (PartialFunction<*, *>, Any?) -> Any?) : PartialFunction<Any?, Any?> {
    // the type check needs a reified type and is only available where it is inlined
    override fun isDefinedAt(value: Any?): Boolean = throw UnsupportedOperationException()

    override fun invoke(value: Any?): Any? {
        return mapper(holder.processor, value)
    }
}
