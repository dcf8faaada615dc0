package com.liulishuo.russell

/**
 * Gives every value to mapper with the holder's current chain; isDefinedAt always throws.
 */
internal class SessionContextMapper(private val holder: ProcessorHolder2<*, *>, private val mapper: (PartialFunction<*, *>, Any?) -> Any?) : PartialFunction<Any?, Any?> {
    // the type check needs a reified type and is only available where it is inlined
    override fun isDefinedAt(value: Any?): Boolean = throw UnsupportedOperationException()

    override fun invoke(value: Any?): Any? {
        return mapper(holder.processor, value)
    }
}
