/*
 * A function that reports through isDefinedAt which inputs it accepts. Its companion offers a
 * shared empty instance that accepts nothing and throws on any call. It also offers build, which
 * hands a fresh ProcessorHolder2 to a builder and returns the holder's typedProcessor.
 */
package com.liulishuo.russell

interface PartialFunction<in I : Any?, out O : Any?> : ((I) -> O) {
    fun isDefinedAt(value: I): Boolean

    private object EMPTY : PartialFunction<Any?, Any?> {
        override fun isDefinedAt(value: Any?): Boolean = false

        override fun invoke(value: Any?): Any? {
            throw IllegalArgumentException("empty is not defined at $value")
        }
    }

    companion object {
        /**
         * Accepts exactly the values that are instances of the reified I; being private, it is
         * reachable only inside this interface.
         */
        private inline fun <reified I : Any?, O : Any?> fromFunction(crossinline block: (value: I) -> O): PartialFunction<I, O> = object : PartialFunction<I, O> {
            override fun isDefinedAt(value: I): Boolean {
                return value is I
            }

            override fun invoke(value: I): O {
                return block(value)
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun <I : Any?, O : Any?> empty(): PartialFunction<I, O> {
            // One EMPTY object serves every type pair; it never returns a value, so the cast
            // cannot yield a wrongly typed result.
            return EMPTY as PartialFunction<I, O>
        }

        internal inline fun <I, O> build(builder: (holder: ProcessorHolder2<I, O>) -> Unit): PartialFunction<I, O> {
            val holder = ProcessorHolder2<I, O>()

            builder(holder)

            return holder.typedProcessor
        }
    }
}
