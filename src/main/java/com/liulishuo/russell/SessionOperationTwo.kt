package com.liulishuo.russell

class SessionOperationTwo<A, C>(private val processorHolder: ProcessorHolder2<*, *>, private val operation: (Processor, A) -> Any?) : PartialFunction<A, C> {
    /**
     * Never answers, since it always throws NullPointerException; call invoke only.
     */
    override fun isDefinedAt(v: A): Boolean {
        // reified `is T` check, only usable once inlined with a concrete type
        throw NullPointerException()
    }

    override fun invoke(v: A): C {
        // An unchecked generic cast, so a mismatched result type surfaces at the caller's use
        // site.
        return operation(processorHolder.processor, v) as C
    }
}
