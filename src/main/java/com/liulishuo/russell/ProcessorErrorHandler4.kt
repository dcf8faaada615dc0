/*
 * Handles ProcessorException by logging each descriptor from flattenDescriptors. It then gives the
 * root cause to the handler chain in holder.processor if that chain accepts it, and otherwise logs
 * the cause itself. Either way the original ProcessorException is rethrown.
 */
package com.liulishuo.russell

internal class ProcessorErrorHandler4(private val holder: ProcessorHolder2<*, *>, private val logger: (String) -> Unit) : PartialFunction<Any?, Any?> {
    override fun isDefinedAt(value: Any?): Boolean {
        return value is ProcessorException
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        val next = holder.processor as PartialFunction<Any?, Any?>
        val exception = value as ProcessorException

        exception.flattenDescriptors().forEach { desc ->
            logger("Processor error at $desc")
        }

        val rootCause = exception.findRootCause()

        if (next.isDefinedAt(rootCause)) {
            // whatever the next handler throws is ignored; the processor exception is rethrown below
            try {
                next.invoke(rootCause)
            } catch (e: Throwable) {
            }
        } else {
            logger("caused by $rootCause")
        }

        throw exception
    }
}
