package com.liulishuo.russell

/**
 * Passes every value to mapper with the holder's current chain; isDefinedAt always throws and must
 * not be asked.
 */
internal class ValueContextMapper(private val holder: ProcessorHolder2<*, *>, private val mapper: (PartialFunction<*, *>, Any?) -> Any?) : PartialFunction<Any?, Any?> {
    // the type check needs a reified type and is only available where it is inlined
    override fun isDefinedAt(value: Any?): Boolean = throw UnsupportedOperationException()

    override fun invoke(value: Any?): Any? {
        return mapper(holder.processor, value)
    }

}
