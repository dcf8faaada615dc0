package com.liulishuo.russell

class SessionMappedFunctionAlt<SESSION1, SESSION2, CONSUMED_IN, DERIVED>(
        private val holder: ProcessorHolder2<*, *>,
        private val transform: SESSION1.(CONSUMED_IN) -> DERIVED
) : PartialFunction<CONSUMED_IN, DERIVED> {
    /**
     * This has the same effect as the receiver form: the processor is passed explicitly as the
     * first argument.
     */
    override fun invoke(p1: CONSUMED_IN): DERIVED {
        return transform(holder.processor, p1)
    }

    // the reified type check is generated at each inline call site
    override fun accepts(value: Any?): Boolean = throw NullPointerException()
}
