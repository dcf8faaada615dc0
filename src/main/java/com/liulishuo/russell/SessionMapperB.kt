package com.liulishuo.russell

/**
 * Reads holder.processor on each call, so it always uses the holder's current processor.
 */
class SessionMapperB(private val holder: ProcessorHolder2<*, *>, private val transform: (Processor, Any?) -> Any?) : PartialFunction<Any?, Any?> {

    override fun invoke(s: Any?): Any? {
        return transform(holder.processor, s)
    }

    // The type check only exists once inlined with a reified type; a direct call is unsupported
    override fun isDefinedAt(s: Any?): Boolean {
        throw UnsupportedOperationException()
    }

}
