package com.liulishuo.russell

internal class ProcessorHolder<A, B>(override val processor: Processor<A, B>) : ProcessorHost<A, B>

class ProcessorHolder2<I, O> {
    var processor: PartialFunction<Any, O> = PartialFunction.empty()

    val typedProcessor: PartialFunction<I, O>
        get() {
            @Suppress("UNCHECKED_CAST")
            return this.processor as PartialFunction<I, O>
        }

    var rawProcessor: PartialFunction<I, O>
        get() {
            return typedProcessor
        }
        @Suppress("UNCHECKED_CAST")
        set(value) {
            processor = value as PartialFunction<Any, O>
        }

    /** Chains a handler that applies [p] to inputs of type [T]. */
    private inline fun <reified T> applyProcessor(crossinline p: (PartialFunction<I, O>, T) -> O) {
        rawProcessor = rawProcessor combine (object : PartialFunction<Any?, O> {
            override fun invoke(p1: Any?): O {
                // typedProcessor is read when the handler runs, so p gets the holder's whole
                // current chain and can delegate back into it.
                return p(typedProcessor, p1 as T)
            }

            override fun isDefinedAt(p0: Any?): Boolean {
                return p0 is T
            }
        })
    }
}
