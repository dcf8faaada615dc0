package com.liulishuo.russell

/**
 * processor.self is read on every call, so a later change to the holder is seen.
 */
class TransformStep2(
    private val processor: ProcessorHolder2<*, *>,
    private val transform: (PartialFunction<Any?, Any?>, Any?) -> Any?,
) : PartialFunction<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return transform(processor.self, p1)
    }

    /**
     * Always throws, so this must never be called directly.
     */
    override fun isDefinedAt(value: Any?): Boolean {
        // reified type check; only reached through inlined code
        throw NullPointerException()
    }
}
