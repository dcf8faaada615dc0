package com.liulishuo.russell

class SessionOperationThree<D, E>(private val processorHolder: ProcessorHolder2<*, *>, private val operation: (Processor, D) -> Any?) : PartialFunction<D, E> {
    /**
     * Always throws NullPointerException; this operation is usable only through invoke.
     */
    override fun isDefinedAt(v: D): Boolean {
        // reified `is T` check, only usable once inlined with a concrete type
        throw NullPointerException()
    }

    override fun invoke(v: D): E {
        // The cast to E is unchecked and is not verified at runtime here.
        return operation(processorHolder.processor, v) as E
    }
}
