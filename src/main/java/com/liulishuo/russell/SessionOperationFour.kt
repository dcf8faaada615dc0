package com.liulishuo.russell

class SessionOperationFour<F, G>(private val processorHolder: ProcessorHolder2<*, *>, private val operation: (Processor, F) -> Any?) : PartialFunction<F, G> {
    /**
     * Always throws NullPointerException; rely on invoke alone.
     */
    override fun isDefinedAt(v: F): Boolean {
        // reified `is T` check, only usable once inlined with a concrete type
        throw NullPointerException()
    }

    override fun invoke(v: F): G {
        // The result is cast to G without a runtime check, so errors appear where it is used.
        return operation(processorHolder.processor, v) as G
    }
}
