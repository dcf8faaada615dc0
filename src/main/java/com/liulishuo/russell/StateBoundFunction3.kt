package com.liulishuo.russell

class StateBoundFunction3(private val holder: ProcessorHolder2<*, *>, private val action: (Map<String, Any?>, Any?) -> Maybe<Any?>): PartialFunction<Any?, Maybe<Any?>> {
    override fun invoke(p1: Any?): Maybe<Any?> {
        // Reads the holder's map on every call rather than keeping one from construction.
        return action(holder.processor, p1)
    }

    override fun isDefinedAt(value: Any?): Boolean {
        throw NullPointerException()
    }
}
