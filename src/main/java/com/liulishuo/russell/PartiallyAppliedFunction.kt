package com.liulishuo.russell

/**
 * Partially Applied Function
 */
internal class PartiallyAppliedFunction(
    processorHolder: ProcessorHolder2<*, *>,
    private val combiner: Function2<Processor,Any,Any>
) : PartialFunction<Any, Any> {
    private val holder = processorHolder

    override fun isDefinedAt(x: Any): Boolean {
        // the type check against the reified type only exists in inlined copies
        throw NullPointerException()
    }

    /**
     * holder.processor is read on each call, not captured at construction.
     */
    override operator fun invoke(x: Any): Any {
        return combiner(holder.processor, x)
    }

}
