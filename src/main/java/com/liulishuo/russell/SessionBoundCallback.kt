package com.liulishuo.russell

internal class SessionBoundCallback(
        private val holder: ProcessorHolder2<*, *>,
        private val callback: (Any?, Any?) -> Any?
): PartialFunction<Any?, Any?> {
    override operator fun invoke(param: Any?): Any? {
        // Reads holder.processor when invoked, not when this object is constructed.
        return callback(holder.processor, param)
    }

    // Placeholder for an `is T` check on a reified type parameter.
    override fun isDefinedAt(param: Any?): Boolean {
        throw NullPointerException()
    }
}
