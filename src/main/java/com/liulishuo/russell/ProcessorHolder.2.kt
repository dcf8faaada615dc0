package com.liulishuo.russell

class ProcessorHolder<I: Any, O> {
    /**
     * Starts empty, so no input matches until handlers are chained.
     */
    var processor: PartialFunction<Any, O> = PartialFunction.empty()

    val typedProcessor: PartialFunction<I, O>
        get() {
            @Suppress("UNCHECKED_CAST")
            return this.processor as PartialFunction<I, O>
        }

    val rawProcessor: PartialFunction<Any, O>
        get() {
            return this.processor
        }

    /** Chains a handler that applies [p] to inputs of type [T]. */
    private inline fun <reified T> applyProcessor(crossinline p: (PartialFunction<I, O>, T) -> O) {
        processor = PartialFunction.orElse(rawProcessor, object : PartialFunction<T, O> {
            override fun invoke(p1: T): O {
                // typedProcessor is read at call time, so handlers chained later are visible too.
                return p(typedProcessor, p1)
            }

            override fun isDefinedAt(p0: Any?): Boolean {
                // Reified T makes this a real runtime type check.
                return p0 is T
            }
        })
    }
}
