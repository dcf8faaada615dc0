package com.liulishuo.russell

/**
 * [PartialFunction] that applies [transform] to the holder's processor and the input.
 */
internal class ContextPredicate(
    private val holder: ProcessorHolder2<*, *>,
    private val transform: (Processor, Any?) -> Any?
) : PartialFunction<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return transform(holder.processor, p1)
    }

    // Stands in for a reified type check that only works at an inlined call site.
    override fun isDefinedAt(p1: Any?): Boolean {
        // Always throws regardless of p1; only invoke can be used on this predicate.
        throw NullPointerException()
    }
}
