package com.liulishuo.russell

/**
 * processor.self is read on each invoke, so later changes to the holder apply.
 */
class TransformStepAlt(
    private val processor: ProcessorHolder2<*, *>,
    private val transform: (PartialFunction<Any?, Any?>, Any?) -> Any?,
) : PartialFunction<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return transform(processor.self, p1)
    }

    /**
     * Throws every time, so this must not be called directly.
     */
    override fun isDefinedAt(value: Any?): Boolean {
        // reified type check; only reached through inlined code
        throw NullPointerException()
    }
}
