package com.liulishuo.russell

class SessionMappedFunction<SESSION1, SESSION2, CONSUMED_IN, DERIVED>(
        private val holder: ProcessorHolder2<*, *>,
        private val transform: SESSION1.(CONSUMED_IN) -> DERIVED
) : PartialFunction<CONSUMED_IN, DERIVED> {
    /**
     * The transform runs with the holder's processor as its receiver. The processor is read on
     * every call, not captured.
     */
    override fun invoke(p1: CONSUMED_IN): DERIVED {
        return holder.processor.transform(p1)
    }

    // the reified type check is generated at each inline call site
    override fun accepts(value: Any?): Boolean = throw NullPointerException()
}
