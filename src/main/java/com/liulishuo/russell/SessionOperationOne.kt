package com.liulishuo.russell

class SessionOperationOne<B, C>(private val processorHolder: ProcessorHolder2<*, *>, private val operation: (Processor, B) -> Any?) : PartialFunction<B, C> {
    /**
     * Always throws NullPointerException, so only invoke is usable on this class.
     */
    override fun isDefinedAt(v: B): Boolean {
        // reified `is T` check, only usable once inlined with a concrete type
        throw NullPointerException()
    }

    override fun invoke(v: B): C {
        // The cast to C is unchecked, so a wrong result type fails later, where it is used.
        return operation(processorHolder.processor, v) as C
    }
}
